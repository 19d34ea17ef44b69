/*
 * Forwards shop events to a Unity scene object. registerListener must first store the target
 * object's name. Each event method then sends a fixed method name with a "." payload through
 * UnityPlayer.UnitySendMessage.
 */
package com.bratero.shop.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityCallback {

	/**
	 * Shared by every event method; it stays null until registerListener runs.
	 */
	private static String unityObjectName;
	
	public static void registerListener(String objectName) {
		unityObjectName = objectName;
	}

	public static void onGameHidden() {
		SendUnityMessage(unityObjectName, "OnGameHidden", ".");
		Log.d("Unity", "Android: onGameHidden");
	}
	
	public static void onGameShown() {
		SendUnityMessage(unityObjectName, "OnGameShown", ".");
		Log.d("Unity", "Android: onGameShown");
	}
	
	public static void onPaymentCanceled() {
		SendUnityMessage(unityObjectName, "OnPaymentCanceled", ".");
    }
	
	public static void onPaymentCompleted() {
		SendUnityMessage(unityObjectName, "OnPaymentCompleted", ".");
		Log.d("Unity", "Android: onPaymentCompleted");
    }
	
	public static void SendUnityMessage(String gameobjectName, String functionName, String sMessage) {
		UnityPlayer.UnitySendMessage(gameobjectName, functionName, sMessage);
	}
	

}
