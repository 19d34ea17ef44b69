/*
 * Tells an observer where the item at the tracked index sits relative to the visible rows: above,
 * below, or shown, when its row view is passed. The check runs on each scroll change and whenever
 * the tracked index is set. The index counts items after header views: with 1 header, first
 * visible position 5 and tracked index 6, the wanted child is 6-4=2. The observer is called
 * without a null check, so setObserver must come first.
 */
package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.bratero.shop.utils.FZLogger;

public class FZChildTrackingListView extends ListView {
	private ListViewObserver observer;
	/**
	 * Stays 0 until setTrackedChildIndex is called.
	 */
	private int trackedChildIndex;
	private final String LOG_TAG = "FZChildTrackingListView";

	public FZChildTrackingListView(Context context) {
		super(context);
	}

	public FZChildTrackingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FZChildTrackingListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		final int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
		final int wantedChild = trackedChildIndex - firstPosition;

		if (wantedChild < 0) {
			observer.onScroll(null, currentPosition.ABOVE);
		} else if (wantedChild >= getChildCount()) {
			observer.onScroll(null, currentPosition.BELOW);
		} else {
			observer.onScroll(getChildAt(wantedChild), currentPosition.SHOWN);
		}
	}

	public void setTrackedChildIndex(final int position) {
		trackedChildIndex = position;
		FZLogger.d(LOG_TAG, " tracked child pos : " + position);
		// Repeats the scroll check at once, so the observer learns the new item's state without
		// waiting for a scroll.
		final int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
		final int wantedChild = trackedChildIndex - firstPosition;

		if (wantedChild < 0) {
			observer.onScroll(null, currentPosition.ABOVE);
		} else if (wantedChild >= getChildCount()) {
			observer.onScroll(null, currentPosition.BELOW);
		} else {
			observer.onScroll(getChildAt(wantedChild), currentPosition.SHOWN);
		}
	}

	public void setObserver(final ListViewObserver observer) {
		this.observer = observer;
	}

	public interface ListViewObserver {
		public void onScroll(final View child, final currentPosition position);
	}

	public enum currentPosition {
		ABOVE,
		SHOWN,
		BELOW
	}
}
