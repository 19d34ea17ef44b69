package com.bratero.shop.utils;

/**
 * Values shared by the SDK screens.
 */
public class FZConstants {

	/**
	 * Screen size category (Configuration.SCREENLAYOUT_SIZE_*), set by FZTools.init.
	 */
	public static int SCREEN_SIZE = 0;
}
