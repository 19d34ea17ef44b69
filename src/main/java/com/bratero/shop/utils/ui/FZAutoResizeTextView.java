/*
 * Shrinks or grows the displayed text size so the current text fits the view's padded width and
 * height, searching whole pixel sizes between minTextSize and the requested size. Changes to text,
 * size, line limit or view size all lead to resizeText. It measures the available area, gets a
 * size from getCachedSize and applies it through the superclass in pixels. getCachedSize either
 * reuses a result keyed by text length or runs binarySearchSize, which probes sizes with
 * sizeTester on a private paint copy. No size is applied until the view has a positive measured
 * width.
 */
package com.bratero.shop.utils.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.bratero.shop.manager.FZTypeFaceManager;

/**
 * Custom view to automatically resize text size to fit the view size.
 */
public class FZAutoResizeTextView extends TextView {
	/**
	 * Padded content area with its origin at 0,0, refilled from the measured size on each resize.
	 */
	private RectF availableArea;
	/**
	 * Reused scratch rectangle holding the text's measured extent at the size being tested.
	 */
	private RectF textBounds = new RectF();
	/**
	 * Copy of the view's paint, so trying sizes never changes the paint used for drawing.
	 */
	private TextPaint textPaint;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	/**
	 * Padded width from the last resize; sizeTester wraps multi-line text at this width.
	 */
	private int availableWidth;

	/**
	 * Best size per text length; a missing key reads back as 0, which getCachedSize treats as not
	 * cached.
	 */
	private SparseIntArray sizeCache;
	private float minTextSize = 20;
	private boolean sizeCacheEnabled = true;
	private boolean initialized;
	/**
	 * -1 means no line limit; 1 switches sizeTester to single-line measurement.
	 */
	private int maxLines;
	/**
	 * Upper search bound in pixels; binarySearchSize tries sizes only up to one below it.
	 */
	private float maxTextSize;

	public FZAutoResizeTextView(final Context context) {
		super(context);
		setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
		initialize();
	}

	public FZAutoResizeTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
		initialize();
	}

	public FZAutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
		initialize();
	}

	/**
	 * Runs after the super constructor, which may already call the overridden setters. The
	 * initialized flag keeps resizeText and the size cache idle until the fields below exist.
	 */
	private void initialize() {
		textPaint = new TextPaint(getPaint());
		maxTextSize = getTextSize();
		availableArea = new RectF();
		sizeCache = new SparseIntArray();
		// Zero means no limit was set while the super constructor ran; -1 is the no-limit marker
		// sizeTester checks.
		if (maxLines == 0) {
			maxLines = -1;
		}
		initialized = true;
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);
		// Also reached while the super constructor runs, when resizeText does nothing because
		// initialized is still false.
		resizeText(getText().toString());
	}

	@Override
	public void setTextSize(final float size) {
		// Only records the requested sp size, converted to pixels, as the new search ceiling; the
		// shown size changes only when resizeText finds a measured width.
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		sizeCache.clear();
		resizeText(getText().toString());
	}

	@Override
	public void setMaxLines(final int maxlines) {
		super.setMaxLines(maxlines);
		maxLines = maxlines;
		// setMaxLines can run from the super constructor before sizeCache exists, hence the guard.
		if (initialized) {
			sizeCache.clear();
		}
		refreshSize();
	}

	@Override
	public int getMaxLines() {
		return maxLines;
	}

	@Override
	public void setSingleLine() {
		super.setSingleLine();
		maxLines = 1;
		refreshSize();
	}

	@Override
	public void setSingleLine(final boolean singleLine) {
		super.setSingleLine(singleLine);
		if (singleLine) {
			maxLines = 1;
		} else {
			maxLines = -1;
		}
		refreshSize();
	}

	@Override
	public void setLines(final int lines) {
		super.setLines(lines);
		maxLines = lines;
		if (initialized) {
			sizeCache.clear();
		}
		refreshSize();
	}

	@Override
	public void setTextSize(final int unit, final float size) {
		final Context c = getContext();
		Resources r;

		// Without a context, the density comes from the system resources.
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}
		maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		sizeCache.clear();
		resizeText(getText().toString());
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		// Kept for the StaticLayout built in sizeTester, so tested line heights match the drawn
		// ones.
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
		sizeCache.clear();
		refreshSize();
	}

	private void refreshSize() {
		resizeText(getText().toString());
	}

	private void resizeText(final String string) {
		if (initialized) {
			// Get the min text size and the max width. (Width is always required)
			final int startSize = (int) minTextSize;
			// Compound padding includes any drawables; before layout this can be zero or negative,
			// and then no size fits.
			final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();

			availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

			// Before the first measure the width is zero, so the current size is kept.
			if (availableWidth > 0) {
				availableArea.right = availableWidth;
				availableArea.bottom = heightLimit;

				// Set on the superclass in pixels, bypassing this class's setTextSize overrides,
				// which would overwrite maxTextSize.
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCachedSize(startSize, (int) maxTextSize, sizeTester, availableArea));
			}
		}
	}

	public void enableSizeCache(final boolean enable) {
		sizeCacheEnabled = enable;
		sizeCache.clear();
		resizeText(getText().toString());
	}

	private int getCachedSize(final int min, final int max, final SizeTester sizeTester, final RectF availableSpace) {
		int size = 0;

		if (!sizeCacheEnabled) {
			size = binarySearchSize(min, max, sizeTester, availableSpace);
		} else {
			final String text = getText().toString();

			// Keyed by length only, so two texts of equal length share one cached size until the
			// cache is cleared.
			final int key = text == null ? 0 : text.length();
			size = sizeCache.get(key);
			if (size == 0) {
				size = binarySearchSize(min, max, sizeTester, availableSpace);
				sizeCache.put(key, size);
			}
		}
		return size;
	}

	/**
	 * Searches start to end-1 for the largest size sizeTester accepts. Example with start 20, end
	 * 30 and sizes up to 26 fitting: mid 24 fits, lo 25; mid 27 fails, hi 26; mid 25 fits, lo 26;
	 * mid 26 fits, lo 27; the loop ends returning 26. If even start fails, start-1 is returned.
	 */
	private static int binarySearchSize(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {
		int lastBest = start;
		int lo = start;
		int hi = end - 1;
		int mid = 0;
		while (lo <= hi) {
			// The + binds before >>>, so this halves lo + hi, and the unsigned shift keeps it
			// non-negative if the sum overflows.
			mid = lo + hi >>> 1;
			final int midValCmp = sizeTester.checkFit(mid, availableSpace);
			if (midValCmp < 0) {
				lastBest = lo;
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
				lastBest = hi;
			} else {
				lastBest = mid;
				break;
			}
		}
		return lastBest;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		refreshSize();
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldwidth, final int oldheight) {
		// Cached sizes belong to the old area, so they are dropped on every size change.
		sizeCache.clear();
		super.onSizeChanged(width, height, oldwidth, oldheight);
		if (width != oldwidth || height != oldheight) {
			refreshSize();
		}
	}

	/**
	 * helper object to measure text size
	 */
	private interface SizeTester {
		/**
		 * Will check if suggested size fits in available space.
		 * @param suggestedSize size to try.
		 * @param availableSPace available space.
		 * @return < 0 if the text fits (size could be bigger), > 0 if size needs to be smaller.
		 */
		int checkFit(final int suggestedSize, final RectF availableSPace);
	}

	private final SizeTester sizeTester = new SizeTester() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public int checkFit(final int suggestedSize, final RectF availableSPace) {
			textPaint.setTextSize(suggestedSize);
			final String text = getText().toString();
			final boolean singleLine = getMaxLines() == 1;
			if (singleLine) {
				// Single-line text is checked as one unwrapped line: its full advance width and
				// one line's font spacing.
				textBounds.bottom = textPaint.getFontSpacing();
				textBounds.right = textPaint.measureText(text);
			} else {
				// Wrapping at the padded width keeps lines narrow, so height and line count mostly
				// decide the fit.
				final StaticLayout layout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, true);

				// Too many wrapped lines rejects the size outright unless maxLines is -1.
				if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
					return 1;
				}
				textBounds.bottom = layout.getHeight();
				int maxWidth = -1;
				for (int i = 0; i < layout.getLineCount(); i++) {
					if (maxWidth < layout.getLineWidth(i)) {
						// Widest line, truncated to whole pixels.
						maxWidth = (int) layout.getLineWidth(i);
					}
				}
				textBounds.right = maxWidth;
			}

			// Aligns with availableArea, which starts at 0,0, so contains compares sizes only.
			textBounds.offsetTo(0, 0);

			// Never returns 0, so binarySearchSize runs until lo passes hi.
			return availableSPace.contains(textBounds) ? -1 : 1;
		}
	};
}
