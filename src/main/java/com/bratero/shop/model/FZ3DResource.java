package com.bratero.shop.model;

import com.bratero.shop.helpers.FZFileHelper;

/**
 * A 3D model: a zip archive (URL or local path) holding the obj, mtl and texture files.
 */
public class FZ3DResource extends FZResource {

	private String modelPath;
	private int modelId;

	/**
	 * @param modelPath URL or local path of the model archive
	 * @param modelId id of the model on the server, -1 for none
	 */
	public FZ3DResource(String name, String previewPath, String modelPath, int modelId) {
		super(name, previewPath);
		this.modelPath = modelPath;
		this.modelId = modelId;
	}

	public String getModelPath() {
		return modelPath;
	}

	public int getModelId() {
		return modelId;
	}

	/**
	 * Folder where the archive is copied and unpacked, one per model path, ending with a separator
	 */
	public String getLocalFolderPath() {
		return FZFileHelper.getFolderPath() + FZFileHelper.getObjectFolder(modelPath) + "/";
	}
}
