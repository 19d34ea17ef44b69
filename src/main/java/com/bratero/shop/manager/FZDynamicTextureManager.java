package com.bratero.shop.manager;

/**
 * Textures that replace those of a model. Nothing registers one, so there is nothing to replace.
 */
public class FZDynamicTextureManager {

	private static FZDynamicTextureManager instance;

	public static synchronized FZDynamicTextureManager getInstance() {
		if (instance == null) {
			instance = new FZDynamicTextureManager();
		}
		return instance;
	}

	/**
	 * Puts the registered textures in the unpacked model folder: there are none
	 */
	public void checkAndReplaceTexture(String localFolderPath) {
	}
}
