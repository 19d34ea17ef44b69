package com.bratero.shop.utils.opengl;

/**
 * The screen a renderer draws for: shows and hides the loading information.
 */
public interface FZRendererListener {

	/**
	 * @param resId string resource of the message
	 */
	void showInfo(int resId);

	void hideInfo();
}
