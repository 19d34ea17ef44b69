package com.bratero.shop.manager;

/**
 * Resources of the SDK screens, emptied when the shop data is cleared. The screens keep none in
 * it, so clearing has nothing to drop.
 */
public class FZResourceManager {

	private static FZResourceManager instance;

	public static synchronized FZResourceManager getInstance() {
		if (instance == null) {
			instance = new FZResourceManager();
		}
		return instance;
	}

	public void clear() {
	}
}
