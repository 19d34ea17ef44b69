package com.bratero.shop.model;

/**
 * Base of the resources a product is made from (a 3D model or a 2D picture).
 */
public abstract class FZResource {

	private String name;
	private String previewPath;

	public FZResource(String name, String previewPath) {
		this.name = name;
		this.previewPath = previewPath;
	}

	public String getName() {
		return name;
	}

	/**
	 * URL or local path of the preview picture
	 */
	public String getPreviewPath() {
		return previewPath;
	}
}
