/*
 * Draws a ring whose stroke, inset and text size all derive from the view's smaller side.
 * setProgress stores the value and invalidates, so onDraw repaints with it; values outside 0 to
 * 100 are drawn as given.
 */
package com.bratero.shop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0 to 100): a grey ring with the done part drawn over it, the percent in the middle.
 */
public class FZDonutProgress extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public FZDonutProgress(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(final int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// An eighth of the smaller side: a 200x160 view gives 20, so the oval is inset by 20 on
		// each side and the text is 40 high.
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		ringPaint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		ringPaint.setColor(Color.GRAY);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.rgb(0, 150, 220));
		// Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per percent: 25 gives
		// 90 degrees, a quarter ring.
		canvas.drawArc(oval, -90, 360f * progress / 100f, false, ringPaint);
		textPaint.setTextSize(stroke * 2);
		// The baseline is lowered by 0.7 stroke so the digits sit near the vertical middle.
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + stroke * 0.7f, textPaint);
	}
}
