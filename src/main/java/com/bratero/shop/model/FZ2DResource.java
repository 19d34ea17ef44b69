package com.bratero.shop.model;

/**
 * A picture resource, personalized by FZPersonalized2DResHandler.
 */
public class FZ2DResource extends FZResource {

	public FZ2DResource(String name, String previewPath) {
		super(name, previewPath);
	}
}
