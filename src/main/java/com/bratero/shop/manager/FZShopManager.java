package com.bratero.shop.manager;

import android.content.Context;

import com.bratero.shop.model.FZProduct;
import com.bratero.shop.model.FZShopContainer;
import com.bratero.shop.utils.FZLogger;

import org.json.JSONException;

/**
 * Holds the shop model: the shop read from its payload, the product the customer chose and the
 * payment state.
 */
public class FZShopManager {

	private static final String LOG_TAG = FZShopManager.class.getSimpleName();

	public enum FZProductsState {
		NOT_LOADED, LOADED, ERROR
	}

	private static FZShopManager instance;

	private Context context;
	private FZShopContainer shop;
	private FZProduct selectedProduct;
	private boolean paymentState = false;
	private FZProductsState productsState = FZProductsState.NOT_LOADED;
	private boolean componentsRequestDone = false;

	public static synchronized FZShopManager getInstance() {
		if (instance == null) {
			instance = new FZShopManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Reads the shop from its JSON payload: "defined", "live" and its "components" (see
	 * FZComponent). A payload that is not JSON leaves no shop and the ERROR state.
	 */
	public void setShop(String response) {
		try {
			shop = new FZShopContainer(response);
			productsState = FZProductsState.LOADED;
			componentsRequestDone = true;
		} catch (JSONException e) {
			FZLogger.e(LOG_TAG, "Bad shop payload: " + e.getMessage());
			shop = null;
			productsState = FZProductsState.ERROR;
		}
	}

	public FZShopContainer getShop() {
		return shop;
	}

	public FZProduct getSelectedProduct() {
		return selectedProduct;
	}

	public void setSelectedProduct(FZProduct product) {
		selectedProduct = product;
	}

	public FZProductsState getProductsState() {
		return productsState;
	}

	public boolean isComponentsRequestDone() {
		return componentsRequestDone;
	}

	/**
	 * false while there is no shop or for a pre-production shop
	 */
	public boolean isShopLive() {
		return shop != null && shop.isLive();
	}

	public void setPaymentState(boolean paymentState) {
		this.paymentState = paymentState;
	}

	public boolean getPaymentState() {
		return paymentState;
	}

	public void clearShop() {
		shop = null;
		selectedProduct = null;
		productsState = FZProductsState.NOT_LOADED;
		componentsRequestDone = false;
	}
}
