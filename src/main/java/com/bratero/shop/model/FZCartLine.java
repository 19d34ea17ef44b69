/*
 * Holds one cart line as plain mutable state filled through setters; only the resource, component
 * id, quantity, size, archive file and path, and description can be read back here. No setter
 * touches another field and none checks its value, so the caller keeps the fields consistent with
 * each other.
 */
package com.bratero.shop.model;

import java.util.Map;

/**
 * One line of the cart: a product, its size and quantity, and what the order needs to price it
 * (volume and price map, or the tier price of a computed component) and to upload its model.
 */
public class FZCartLine {

	private boolean is3DObject;
	private FZ3DResource resource;
	/**
	 * modelId, componentId, componentComputedId and tiersPriceId start at -1 and keep it until
	 * their setter runs; the other numbers start at 0 and the booleans at false.
	 */
	private int modelId = -1;
	private int productType;
	private boolean vatIncluded;
	private int componentId = -1;
	private double volume;
	/**
	 * Same shape as FZComponent's priceMap: volume step, then currency code, then unit price. The
	 * reference passed in is stored, so later changes to that map show here.
	 */
	private Map<Float, Map<String, Float>> priceMap;
	private int componentComputedId = -1;
	private int tiersPriceId = -1;
	private String imgPreview;
	private String label;
	/**
	 * Not checked: zero or a negative count is kept as given.
	 */
	private int quantity;
	private double size;
	private String archiveFile;
	private String archivePathFile;
	private boolean needUpload;
	private String description;
	private String resourceKey;

	public void setIs3DObject(boolean is3DObject) {
		this.is3DObject = is3DObject;
	}

	public void setResource(FZ3DResource resource) {
		this.resource = resource;
	}

	public FZ3DResource getResource() {
		return resource;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setIsVatIncluded(boolean vatIncluded) {
		this.vatIncluded = vatIncluded;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public int getComponentId() {
		return componentId;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public void setPriceMap(Map<Float, Map<String, Float>> priceMap) {
		this.priceMap = priceMap;
	}

	public void setComponentComputedId(int componentComputedId) {
		this.componentComputedId = componentComputedId;
	}

	public void setTiersPriceId(int tiersPriceId) {
		this.tiersPriceId = tiersPriceId;
	}

	public void setImgPreview(String imgPreview) {
		this.imgPreview = imgPreview;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double getSize() {
		return size;
	}

	public void setArchiveFile(String archiveFile) {
		this.archiveFile = archiveFile;
	}

	public String getArchiveFile() {
		return archiveFile;
	}

	public void setArchivePathFile(String archivePathFile) {
		this.archivePathFile = archivePathFile;
	}

	public String getArchivePathFile() {
		return archivePathFile;
	}

	public void setNeedUpload(boolean needUpload) {
		this.needUpload = needUpload;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}
}
