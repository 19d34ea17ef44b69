package com.bratero.shop.model;

import java.util.Currency;
import java.util.Locale;

/**
 * Currency of the device's locale, euro when the locale names no country.
 */
public class FZLocaleInfo {

	private Currency currency;

	public FZLocaleInfo() {
		try {
			currency = Currency.getInstance(Locale.getDefault());
		} catch (IllegalArgumentException e) {
			currency = Currency.getInstance("EUR");
		}
	}

	public String getCurrencySymbol() {
		return currency.getSymbol();
	}

	/**
	 * ISO 4217 code, the key of the shop's price maps
	 */
	public String getCurrencyCode() {
		return currency.getCurrencyCode();
	}
}
