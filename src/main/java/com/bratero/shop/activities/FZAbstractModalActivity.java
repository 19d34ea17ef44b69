package com.bratero.shop.activities;

/**
 * Base of the shop screens that are opened over the host's game and receive the shop.
 */
public abstract class FZAbstractModalActivity extends FZActivity {

	/**
	 * Receives the shop response (as given to FZShopManager.setShop).
	 */
	public abstract void onReceive(String response);
}
