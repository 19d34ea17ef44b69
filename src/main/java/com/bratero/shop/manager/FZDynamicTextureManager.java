package com.bratero.shop.manager;

import com.bratero.shop.helpers.FZFileHelper;
import com.bratero.shop.utils.FZLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Textures that replace those of a model (a customer's picture, say), by texture file name.
 */
public class FZDynamicTextureManager {

	private static final String LOG_TAG = FZDynamicTextureManager.class.getSimpleName();

	private static FZDynamicTextureManager instance;

	private Map<String, String> textures = new HashMap<String, String>();

	public static synchronized FZDynamicTextureManager getInstance() {
		if (instance == null) {
			instance = new FZDynamicTextureManager();
		}
		return instance;
	}

	/**
	 * @param textureName file name of the texture in the model archive
	 * @param path local file that replaces it
	 */
	public void setTexture(String textureName, String path) {
		textures.put(textureName, path);
	}

	/**
	 * Copies each registered texture over the file of the same name in the unpacked model folder
	 */
	public void checkAndReplaceTexture(String localFolderPath) {
		for (Map.Entry<String, String> entry : textures.entrySet()) {
			File target = new File(localFolderPath, entry.getKey());
			if (target.exists()) {
				try {
					FZFileHelper.copyFile(entry.getValue(), target.getPath());
				} catch (IOException e) {
					FZLogger.e(LOG_TAG, "Cannot replace texture " + entry.getKey());
				}
			}
		}
	}
}
