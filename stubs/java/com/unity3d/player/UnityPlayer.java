/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer), which embeds the Unity engine.
 * The engine is not rebuilt: this view draws nothing, and the commands sent to the scene go to the
 * plain SceneStandIn beside it. Only the members the app calls are here.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	/** The activity that created the last player, as Unity keeps it. */
	public static Activity currentActivity;

	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		setFocusable(true);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public void pause() {
	}

	public void resume() {
	}

	/** Unity ends the process here; the stand-in holds nothing to release. */
	public void quit() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		SceneStandIn.receive(gameObject, method, message);
	}
}
