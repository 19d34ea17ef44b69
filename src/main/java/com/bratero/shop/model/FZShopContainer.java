/*
 * Parses the shop payload once in the constructor into two flags and a list of components, then
 * answers id lookups by walking that list in order. The first match wins, so a duplicated id
 * always returns the earlier entry.
 */
package com.bratero.shop.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop: its state and components, read from the shop payload (JSON).
 */
public class FZShopContainer {

	private boolean defined;
	private boolean live;
	private List<FZComponent> components = new ArrayList<FZComponent>();

	public FZShopContainer(String payload) throws JSONException {
		JSONObject json = new JSONObject(payload);
		// A payload without "defined" or "live" counts as defined and live. A missing "components"
		// array leaves the list empty.
		defined = json.optBoolean("defined", true);
		live = json.optBoolean("live", true);
		JSONArray array = json.optJSONArray("components");
		for (int i = 0; array != null && i < array.length(); i++) {
			// getJSONObject throws JSONException on an entry that is not an object, and that
			// exception leaves the constructor.
			components.add(new FZComponent(array.getJSONObject(i)));
		}
	}

	public boolean isDefined() {
		return defined;
	}

	/**
	 * false for a pre-production shop
	 */
	public boolean isLive() {
		return live;
	}

	public List<FZComponent> getComponents() {
		return components;
	}

	public FZComponent getComponentById(int id) {
		for (FZComponent component : components) {
			if (component.getId() == id) {
				return component;
			}
		}
		return null;
	}

	public FZComponentComputed getComponentComputedById(int id) {
		for (FZComponent component : components) {
			for (FZComponentComputed computed : component.getComponentComputed()) {
				if (computed.getId() == id) {
					return computed;
				}
			}
		}
		return null;
	}
}
