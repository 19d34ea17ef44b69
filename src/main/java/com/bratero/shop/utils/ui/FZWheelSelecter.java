package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Vertical wheel picker: the row under the middle line is the selection. Scrolling or tapping a
 * row moves the selection, which is reported to the listener with a click sound once enabled.
 */
public class FZWheelSelecter extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private FZWheelListener listener;
	private boolean soundEnabled;
	private int selection = 0;
	private int scrollState = SCROLL_STATE_IDLE;

	public interface FZWheelListener {
		void onWheelPositionChange(boolean up, int pos);
	}

	public FZWheelSelecter(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false);
		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	public void setListener(final FZWheelListener listener) {
		this.listener = listener;
	}

	public void setSoundEnabled(final boolean enabled) {
		soundEnabled = enabled;
	}

	/** y of the middle line, where the selected row stands */
	public int getMiddle() {
		return getHeight() / 2;
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Shows the current selection (kept within the rows) on the middle line and reports it.
	 */
	public void render() {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (count == 0) {
			return;
		}
		selection = Math.min(selection, count - 1);
		center(selection);
		if (listener != null) {
			listener.onWheelPositionChange(false, selection);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the first and the last rows can reach the middle line
		setPadding(0, h / 2, 0, h / 2);
	}

	private void center(final int pos) {
		View row = getChildCount() > 0 ? getChildAt(0) : null;
		int rowHeight = row == null ? 0 : row.getHeight();
		setSelectionFromTop(pos, -rowHeight / 2);
	}

	private void select(final int pos) {
		if (pos == INVALID_POSITION || pos == selection) {
			return;
		}
		boolean up = pos > selection;
		selection = pos;
		if (soundEnabled) {
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		if (listener != null) {
			listener.onWheelPositionChange(up, pos);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		select(position);
		center(position);
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// only the user's scrolling moves the selection, not the layout passes
		if (scrollState != SCROLL_STATE_IDLE && getChildCount() > 0) {
			select(pointToPosition(getWidth() / 2, getMiddle()));
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			center(selection);
		}
	}
}
