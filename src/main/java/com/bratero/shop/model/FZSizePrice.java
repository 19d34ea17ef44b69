package com.bratero.shop.model;

/**
 * One entry of the size wheel: the model's dimensions at that size, its volume and its price.
 */
public class FZSizePrice {

	/**
	 * Currency symbol shown with the prices
	 */
	public static String CURRENCY = "";

	private double x, y, z;
	private double volume;
	private double layoutvalue;
	private double price;

	/**
	 * @param layoutvalue price before VAT
	 */
	public FZSizePrice(double x, double y, double z, double volume, double layoutvalue, double price) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.volume = volume;
		this.layoutvalue = layoutvalue;
		this.price = price;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/**
	 * volume of the model at this size, in cubic size units
	 */
	public double getVolume() {
		return volume;
	}

	public double getLayoutvalue() {
		return layoutvalue;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
