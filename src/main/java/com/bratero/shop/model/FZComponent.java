package com.bratero.shop.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A product kind of the shop (a print, a figurine...) with its pricing: proportional to the
 * model's volume (priceMap and sizes) or fixed per computed variant.
 */
public class FZComponent {

	private JSONObject json;
	private List<FZComponentComputed> componentComputed = new ArrayList<FZComponentComputed>();
	private FZMajorOption majorOption;
	private Map<Float, Map<String, Float>> priceMap = new TreeMap<Float, Map<String, Float>>();
	private List<Double> sizes = new ArrayList<Double>();

	public FZComponent(JSONObject json) {
		this.json = json;
		JSONArray array = json.optJSONArray("computed");
		for (int i = 0; array != null && i < array.length(); i++) {
			componentComputed.add(new FZComponentComputed(array.optJSONObject(i)));
		}
		if (json.optJSONObject("majorOption") != null) {
			majorOption = new FZMajorOption(json.optJSONObject("majorOption"));
		}
		// volume step (upper bound, in cubic size units) -> currency code -> price of one unit
		JSONObject steps = json.optJSONObject("priceMap");
		if (steps != null) {
			for (Iterator<String> it = steps.keys(); it.hasNext();) {
				String step = it.next();
				JSONObject currencies = steps.optJSONObject(step);
				Map<String, Float> prices = new TreeMap<String, Float>();
				for (Iterator<String> c = currencies.keys(); c.hasNext();) {
					String code = c.next();
					prices.put(code, (float) currencies.optDouble(code));
				}
				priceMap.put(Float.valueOf(step), prices);
			}
		}
		array = json.optJSONArray("sizes");
		for (int i = 0; array != null && i < array.length(); i++) {
			sizes.add(array.optDouble(i));
		}
	}

	public int getId() {
		return json.optInt("id");
	}

	public String getLabelString() {
		return json.optString("label", "");
	}

	public int getProductType() {
		return json.optInt("productType");
	}

	public boolean useProportionalPricing() {
		return json.optBoolean("proportionalPricing");
	}

	public boolean isVatIncluded() {
		return json.optBoolean("vatIncluded");
	}

	/**
	 * VAT rate in percent
	 */
	public double getVatRate() {
		return json.optDouble("vatRate", 0);
	}

	public boolean is3DObject() {
		return json.optBoolean("is3DObject");
	}

	public String getThumbnailUrl() {
		return json.optString("thumbnailUrl", null);
	}

	public List<FZComponentComputed> getComponentComputed() {
		return componentComputed;
	}

	public FZMajorOption getMajorOption() {
		return majorOption;
	}

	/**
	 * Steps sorted by volume, as FZTools.getPriceFromVolume walks them
	 */
	public Map<Float, Map<String, Float>> getPriceMap() {
		return priceMap;
	}

	/**
	 * Heights offered with proportional pricing, in the size unit
	 */
	public List<Double> getSizes() {
		return sizes;
	}

	public List<Integer> getOriginalSize() {
		return FZDetail.toIntList(json.optJSONArray("originalSize"));
	}

	public List<Integer> getDisplayedZone() {
		return FZDetail.toIntList(json.optJSONArray("displayedZone"));
	}

	public List<Integer> getCustomZone() {
		return FZDetail.toIntList(json.optJSONArray("customZone"));
	}
}
