/*
 * Forwards each call to the android.util.Log method of the same level, with the tag and message
 * unchanged.
 */
package com.bratero.shop.utils;

import android.util.Log;

/**
 * Log wrapper of the SDK.
 */
public class FZLogger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
