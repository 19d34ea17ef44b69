package com.bratero.shop.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a component's major option (a colour, a material...). The three zones place the
 * customer's picture on the thumbnail: x, y, width, height.
 */
public class FZDetail {

	private int id;
	private String localizedLabel;
	private String thumbnailUrl;
	private List<Integer> originalSize;
	private List<Integer> displayedZone;
	private List<Integer> customZone;

	public FZDetail(JSONObject json) {
		id = json.optInt("id");
		localizedLabel = json.optString("label", null);
		thumbnailUrl = json.optString("thumbnailUrl", null);
		originalSize = toIntList(json.optJSONArray("originalSize"));
		displayedZone = toIntList(json.optJSONArray("displayedZone"));
		customZone = toIntList(json.optJSONArray("customZone"));
	}

	/**
	 * null when the array is absent
	 */
	static List<Integer> toIntList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optInt(i));
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public List<Integer> getOriginalSize() {
		return originalSize;
	}

	public List<Integer> getDisplayedZone() {
		return displayedZone;
	}

	public List<Integer> getCustomZone() {
		return customZone;
	}
}
