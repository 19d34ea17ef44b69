/*
 * Draws one colour swatch: an untinted border bitmap with a second bitmap on top that a
 * LightingColorFilter tints, centred in a view fixed at 35 by 39 dp. The colour and an index are
 * kept so that callers can tell which swatch was picked, and updateColor swaps the filter and
 * redraws.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

public class ColorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mColorMask;
    private Bitmap mColorBorder;
    private int mColor;
    private int mIndex;

    public ColorView(Context context, int color, int index) {
        super(context);
        float colorWidth = Utils.convertDpToPixel(35, context);
        float colorHeight = Utils.convertDpToPixel(39, context);
        this.setLayoutParams(new FrameLayout.LayoutParams((int)colorWidth, (int) colorHeight));
        mColor = color;
        mIndex = index;
        // LightingColorFilter with add 0 multiplies each channel of the mask by the colour's
        // channel, so white mask pixels take the colour exactly and black ones stay black.
        ColorFilter mask = new LightingColorFilter(mColor, 0);
        mPaint.setColorFilter(mask);
        Resources res = context.getResources();
        mColorMask = BitmapFactory.decodeResource(res, R.drawable.img_color);
        mColorBorder = BitmapFactory.decodeResource(res, R.drawable.img_color_mask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Centres the border in the view with integer division; for example a 100 px wide view and
        // an 80 px border give an offset of 10 px.
        canvas.translate(this.getWidth() / 2 - mColorBorder.getWidth() / 2, this.getHeight() / 2 - mColorBorder.getHeight() / 2);
        canvas.drawBitmap(mColorBorder, 0, 0, null);
        // The tinted mask sits 2 px inside the border's corner. Only it uses mPaint, so the border
        // keeps its own colours.
        canvas.drawBitmap(mColorMask, 2, 2, mPaint);
        canvas.restore();
    }

    public int getColor() {
        return mColor;
    }

    public int getIndex() {
        return mIndex;
    }

    public void updateColor(int color) {
        mColor = color;
        ColorFilter mask = new LightingColorFilter(mColor, 0);
        mPaint.setColorFilter(mask);
        // Invalidating the view schedules onDraw, which picks up the new filter.
        this.invalidate();
    }

}
