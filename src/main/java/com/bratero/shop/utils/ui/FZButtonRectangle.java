package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rectangular text button of the shop bars (the cart button shows the cart count).
 */
public class FZButtonRectangle extends FZTextView {

	public FZButtonRectangle(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
