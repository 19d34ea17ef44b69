/*
 * Adapts the cart held by FZCartManager to a list: the count and items are read from the current
 * cart on every call, not copied, so the rows follow lines added or a cart replaced by
 * FZCartManager.clear. getView reuses a recycled row when given one and refills its preview,
 * description and quantity.
 */
package com.bratero.shop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.model.FZProduct;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.views.FZPreviewImage;

/**
 * Rows of the cart (FZCartListView): the preview, description and quantity of each cart line.
 */
public class FZCartAdapterv2 extends BaseAdapter {

	private final Context context;

	public FZCartAdapterv2(final Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return FZCartManager.getInstance().getFZCart().getLines().size();
	}

	@Override
	public FZCartLine getItem(final int position) {
		return FZCartManager.getInstance().getFZCart().getLines().get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(FZTools.getLayout("fz_cart_row"), parent, false);
		}
		// The preview gets a new FZProduct built from the line's resource and component id; the
		// quantity is shown with an x prefix, so 3 reads x3.
		FZCartLine line = getItem(position);
		((FZPreviewImage) row.findViewById(FZTools.getId("fz_cart_row_preview"))).setProduct(new FZProduct(line.getResource(), line.getComponentId()));
		((TextView) row.findViewById(FZTools.getId("fz_cart_row_description"))).setText(line.getDescription());
		((TextView) row.findViewById(FZTools.getId("fz_cart_row_quantity"))).setText("x" + line.getQuantity());
		return row;
	}
}
