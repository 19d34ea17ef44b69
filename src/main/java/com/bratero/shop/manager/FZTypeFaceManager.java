/*
 * Creates the instance once under a lock; getHelvetica loads the font on its first call, without a
 * lock, needs BrateroShop.init to have set the activity, and returns the same Typeface afterwards.
 */
package com.bratero.shop.manager;

import android.graphics.Typeface;

import com.bratero.shop.BrateroShop;

/**
 * The SDK font, read once from the host's assets (fonts/Helvetica.ttf).
 */
public class FZTypeFaceManager {

	private static FZTypeFaceManager instance;

	private Typeface helvetica;

	public static synchronized FZTypeFaceManager getInstance() {
		if (instance == null) {
			instance = new FZTypeFaceManager();
		}
		return instance;
	}

	public Typeface getHelvetica() {
		if (helvetica == null) {
			helvetica = Typeface.createFromAsset(BrateroShop.getActivity().getAssets(), "fonts/Helvetica.ttf");
		}
		return helvetica;
	}
}
