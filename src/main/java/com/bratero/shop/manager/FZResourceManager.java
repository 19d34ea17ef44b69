package com.bratero.shop.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the resources the SDK screens load, emptied when the shop data is cleared.
 */
public class FZResourceManager {

	private static FZResourceManager instance;

	private Map<String, Object> resources = new HashMap<String, Object>();

	public static synchronized FZResourceManager getInstance() {
		if (instance == null) {
			instance = new FZResourceManager();
		}
		return instance;
	}

	public void clear() {
		resources.clear();
	}
}
