/*
 * Applies the typeface from FZTypeFaceManager's instance at construction, so every FZTextView and
 * subclass, such as FZButtonRectangle, starts with that font.
 */
package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratero.shop.manager.FZTypeFaceManager;

/**
 * TextView drawn with the shop's Helvetica font.
 */
public class FZTextView extends TextView {

	public FZTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
	}
}
