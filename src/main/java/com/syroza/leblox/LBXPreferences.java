/*
 * Wraps one private SharedPreferences file named "leblox" behind typed put, get and remove calls.
 * Each write opens its own editor and uses apply, so the in-memory value changes at once and the
 * disk write happens in the background.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Préférences de l'application (put / get avec valeur par défaut / remove),
 * enregistrées dans les SharedPreferences pour survivre aux redémarrages.
 */
public class LBXPreferences {
	private final SharedPreferences prefs;

	public LBXPreferences(Context context) {
		// Every instance opened with the same name shares the same underlying store.
		prefs = context.getSharedPreferences("leblox", Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		// apply does not report failure; the value is visible to later reads at once even before
		// it reaches disk.
		prefs.edit().putString(key, value).apply();
	}

	public void put(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void put(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException instead of
	 * returning the default.
	 */
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
