package com.bratero.shop.model;

/**
 * A 3D model made from a detected object, known to the server by its key.
 */
public class FZDetectable3DResource extends FZ3DResource {

	private String resourceKey;

	public FZDetectable3DResource(String name, String previewPath, String modelPath, int modelId, String resourceKey) {
		super(name, previewPath, modelPath, modelId);
		this.resourceKey = resourceKey;
	}

	public String getResourceKey() {
		return resourceKey;
	}
}
