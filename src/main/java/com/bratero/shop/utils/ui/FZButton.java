/*
 * Text view subclass adding only the two-argument constructor that layout inflation calls.
 */
package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FZButton extends FZTextView {

	public FZButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
