package com.bratero.shop.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the model's height beside a reference object of known height, both on the same scale,
 * so the user sees how big the chosen size is.
 */
public class FZScaleModelView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double referenceSize;
	private double modelSize;

	public FZScaleModelView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizes(final double reference, final double model) {
		referenceSize = reference;
		modelSize = model;
	}

	public void setModelSize(final double model) {
		modelSize = model;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		double max = Math.max(referenceSize, modelSize);
		if (max <= 0) {
			return;
		}
		float unit = (float) (getHeight() / max);
		float w = getWidth() / 2f;
		// reference object on the left, model on the right, both standing on the bottom edge
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, getHeight() - (float) referenceSize * unit, w * 0.8f, getHeight(), paint);
		paint.setColor(Color.rgb(0, 150, 220));
		canvas.drawRect(w, getHeight() - (float) modelSize * unit, w * 1.8f, getHeight(), paint);
	}
}
