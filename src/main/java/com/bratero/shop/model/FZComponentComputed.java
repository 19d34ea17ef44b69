package com.bratero.shop.model;

import org.json.JSONObject;

import java.util.List;

/**
 * A fixed-price variant of a component (one size with its price).
 */
public class FZComponentComputed extends FZDetail {

	private int publicPriceId;
	private int majorOptionDetail;
	private double size;
	private JSONObject prices;

	public FZComponentComputed(JSONObject json) {
		super(json);
		publicPriceId = json.optInt("publicPriceId");
		majorOptionDetail = json.optInt("majorOptionDetail", -1);
		size = json.optDouble("size", 0);
		prices = json.optJSONObject("prices");
	}

	public int getPublicPriceId() {
		return publicPriceId;
	}

	/**
	 * id of the major option detail this variant stands for
	 */
	public int getMajorOptionDetail() {
		return majorOptionDetail;
	}

	/**
	 * height of this variant, in the size unit
	 */
	public double getSize() {
		return size;
	}

	/**
	 * price before VAT in the given currency, -1 when there is none
	 */
	public double getPrice(String currencyCode) {
		return prices == null ? -1 : prices.optDouble(currencyCode, -1);
	}
}
