package com.bratero.shop.manager;

import android.app.Activity;

/**
 * The resumed SDK activity, for dialogs raised outside any activity.
 */
public class FZActivityManager {

	private static Activity currentActivity;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}
}
