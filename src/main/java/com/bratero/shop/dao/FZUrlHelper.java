package com.bratero.shop.dao;

/**
 * Tells remote addresses from local paths.
 */
public class FZUrlHelper {

	public static boolean isUrl(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}
}
