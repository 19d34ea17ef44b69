/*
 * Keeps one lazily created instance whose cart clear replaces with a new FZCart, so a cart
 * reference taken earlier keeps the old lines.
 */
package com.bratero.shop.manager;

import com.bratero.shop.model.FZCart;

/**
 * Holds the cart.
 */
public class FZCartManager {

	private static FZCartManager instance;

	private FZCart cart = new FZCart();

	public static synchronized FZCartManager getInstance() {
		if (instance == null) {
			instance = new FZCartManager();
		}
		return instance;
	}

	/**
	 * Empties the cart
	 */
	public static void clear() {
		getInstance().cart = new FZCart();
	}

	public FZCart getFZCart() {
		return cart;
	}
}
