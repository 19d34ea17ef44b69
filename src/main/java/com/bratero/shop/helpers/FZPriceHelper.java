package com.bratero.shop.helpers;

import com.bratero.shop.activities.FZ3DActivity;
import com.bratero.shop.activities.FZ3DActivity.AXIS;
import com.bratero.shop.model.FZComponent;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZSizePrice;
import com.bratero.shop.utils.FZTools;

import java.util.Map;

/**
 * Fills the size wheel of FZ3DActivity with the sizes and prices of its model.
 */
public class FZPriceHelper {

	/**
	 * VAT rate (percent) added to the prices of the last component priced, 0 when its prices
	 * include VAT
	 */
	private static double currentVatRate = 0;

	public static double getCurrentVatRate() {
		return currentVatRate;
	}

	/**
	 * One entry per height of the component: the model scaled to that height, its volume and the
	 * price of that volume from the component's stepped price map.
	 *
	 * @param volume volume of the model at its own size
	 */
	public static void setProportionalPrices(FZ3DActivity activity, FZComponent component, float volume) {
		currentVatRate = component.isVatIncluded() ? 0 : component.getVatRate();
		for (double size : component.getSizes()) {
			double ratio = activity.getVolumeForSize(size);
			double sizeVolume = volume * ratio;
			double layoutValue = FZTools.getPriceFromVolume(sizeVolume, component.getPriceMap());
			activity._prices.add(new FZSizePrice(activity.getSizeForVolume(ratio, AXIS.X), size, activity.getSizeForVolume(ratio, AXIS.Z),
					sizeVolume, layoutValue, layoutValue * (1.0 + currentVatRate / 100.0)));
		}
	}

	/**
	 * One entry per computed variant of the component, in order, at its height and price
	 *
	 * @return false when the component has no variant
	 */
	public static boolean setFixedPrices(FZ3DActivity activity, FZComponent component) {
		currentVatRate = component.isVatIncluded() ? 0 : component.getVatRate();
		String currencyCode = new FZLocaleInfo().getCurrencyCode();
		for (FZComponentComputed computed : component.getComponentComputed()) {
			double ratio = activity.getVolumeForSize(computed.getSize());
			double layoutValue = computed.getPrice(currencyCode);
			activity._prices.add(new FZSizePrice(activity.getSizeForVolume(ratio, AXIS.X), computed.getSize(), activity.getSizeForVolume(ratio, AXIS.Z),
					0, layoutValue, layoutValue * (1.0 + currentVatRate / 100.0)));
		}
		return !activity._prices.isEmpty();
	}

	public static Map<Float, Map<String, Float>> getPriceMapFromComponent(FZComponent component) {
		return component.getPriceMap();
	}
}
