/*
 * Shows FZSizePrice entries as centered text rows 48 dp high; getText picks each row's text by the
 * mode, which stays PRICE until useProportionnal3d or useSize is called, and getView reuses a
 * recycled TextView or builds one with the shared font. setPrices copies the list and notifies
 * observers, so later changes to the caller's list do not reach the wheel.
 */
package com.bratero.shop.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratero.shop.manager.FZTypeFaceManager;
import com.bratero.shop.model.FZSizePrice;
import com.bratero.shop.utils.FZTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the size wheel. Fixed pricing lists the prices; proportional pricing lists the model's
 * dimensions at each size, or its height only in the "size" mode.
 */
public class FZWheelAdapter extends BaseAdapter {

	private enum Mode {
		PRICE, PROPORTIONAL, SIZE
	}

	private final Context context;
	private List<FZSizePrice> prices = new ArrayList<FZSizePrice>();
	private Mode mode = Mode.PRICE;

	public FZWheelAdapter(final Context context) {
		this.context = context;
	}

	/**
	 * Changing the mode does not notify observers; call it before setPrices so the rows are drawn
	 * with it.
	 */
	public void useProportionnal3d() {
		mode = Mode.PROPORTIONAL;
	}

	public void useSize() {
		mode = Mode.SIZE;
	}

	public void setPrices(final List<FZSizePrice> prices) {
		this.prices = new ArrayList<FZSizePrice>(prices);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return prices.size();
	}

	@Override
	public FZSizePrice getItem(final int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/** the text of a row */
	public String getText(final int position) {
		FZSizePrice sp = prices.get(position);
		String unit = context.getString(FZTools.getStringId("fz_label_cart_line_size_unit"));
		switch (mode) {
		case PROPORTIONAL:
			// Height (y) comes first, then x and z, each with one decimal in the default locale,
			// then the unit: y 12.34, x 5, z 6.78 gives 12.3 x 5.0 x 6.8 followed by the unit.
			return String.format("%.1f x %.1f x %.1f%s", sp.getY(), sp.getX(), sp.getZ(), unit);
		case SIZE:
			return FZTools.formatSize(sp.getY(), unit);
		default:
			return FZTools.formatPrice(sp.getPrice());
		}
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
			row.setGravity(Gravity.CENTER);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) FZTools.dpToPixels(context, 48)));
		}
		row.setText(getText(position));
		return row;
	}
}
