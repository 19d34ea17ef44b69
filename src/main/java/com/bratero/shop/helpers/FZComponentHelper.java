package com.bratero.shop.helpers;

import com.bratero.shop.model.FZComponent;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZDetail;

/**
 * Thumbnail lookups of a component's variants.
 */
public class FZComponentHelper {

	/**
	 * The variant's thumbnail, else that of the major option detail it stands for, else null
	 */
	public static String getComponentComputedThumbnailUrl(FZComponent component, FZComponentComputed componentComputed) {
		if (componentComputed.getThumbnailUrl() != null) {
			return componentComputed.getThumbnailUrl();
		}
		return getMajorOptionThumbnailUrl(component, component.getMajorOption() == null ? null
				: component.getMajorOption().getDetailById(componentComputed.getMajorOptionDetail()));
	}

	/**
	 * Thumbnail of the component's major option detail with the same id, null when there is none
	 */
	public static String getMajorOptionThumbnailUrl(FZComponent component, FZDetail detail) {
		if (detail == null || component.getMajorOption() == null) {
			return null;
		}
		FZDetail own = component.getMajorOption().getDetailById(detail.getId());
		return own == null ? null : own.getThumbnailUrl();
	}
}
