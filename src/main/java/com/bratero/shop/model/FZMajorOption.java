package com.bratero.shop.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main option of a component, with its details.
 */
public class FZMajorOption {

	private List<FZDetail> details = new ArrayList<FZDetail>();

	public FZMajorOption(JSONObject json) {
		JSONArray array = json.optJSONArray("details");
		for (int i = 0; array != null && i < array.length(); i++) {
			details.add(new FZDetail(array.optJSONObject(i)));
		}
	}

	/**
	 * null when no detail has this id
	 */
	public FZDetail getDetailById(int id) {
		for (FZDetail detail : details) {
			if (detail.getId() == id) {
				return detail;
			}
		}
		return null;
	}
}
