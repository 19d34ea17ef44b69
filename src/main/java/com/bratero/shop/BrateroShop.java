package com.bratero.shop;

import android.app.Activity;

import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;

/**
 * Entry point of the shop for the host application.
 * The host calls init() before any shop screen is started: the activity gives the
 * resources and the package in which every shop layout, string and drawable is looked up by name.
 */
public class BrateroShop {

	private static final String LOG_TAG = BrateroShop.class.getSimpleName();

	private static Activity activity;
	private static boolean clearData;

	/**
	 * Told when the shop hides or shows the host's game, when the host activity implements it.
	 */
	public interface GameListener {
		void onGameHidden();

		void onGameShown();
	}

	/**
	 * @param hostActivity the host activity, whose package holds the shop resources
	 * @param clearDataEnabled true to delete the shop files and the cart each time the shop is left
	 */
	public static void init(Activity hostActivity, boolean clearDataEnabled) {
		activity = hostActivity;
		clearData = clearDataEnabled;
		FZTools.init(hostActivity);
	}

	public static Activity getActivity() {
		return activity;
	}

	public static String getAppPackageName() {
		return activity.getPackageName();
	}

	public static boolean clearDataEnabled() {
		return clearData;
	}

	public static void onGameHidden() {
		FZLogger.d(LOG_TAG, "onGameHidden");
		if (activity instanceof GameListener) {
			((GameListener) activity).onGameHidden();
		}
	}

	public static void onGameShown() {
		FZLogger.d(LOG_TAG, "onGameShown");
		if (activity instanceof GameListener) {
			((GameListener) activity).onGameShown();
		}
	}
}
