package com.bratero.shop.model;

import com.bratero.shop.manager.FZShopManager;

/**
 * A product the customer orders: a resource made with one of the shop's components.
 */
public class FZProduct {

	private FZResource resource;
	private int componentId;

	public FZProduct(FZResource resource, int componentId) {
		this.resource = resource;
		this.componentId = componentId;
	}

	public FZResource getResource() {
		return resource;
	}

	/**
	 * The component from the current shop, null while there is no shop or when the shop lacks it
	 */
	public FZComponent getComponent() {
		FZShopContainer shop = FZShopManager.getInstance().getShop();
		return shop == null ? null : shop.getComponentById(componentId);
	}
}
