package com.bratero.shop.activities;

import android.os.Bundle;
import android.view.View;

import com.bratero.shop.adapters.FZCartAdapterv2;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.views.FZCartListView;

/**
 * The cart: one row per cart line. Closing the shop from here returns RESULT_FINISH, so the
 * screen that opened the cart closes too.
 */
public class FZCartActivity extends FZActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("fz_cart");
		setTitle(getString("fz_navbar_title_cart"));
		((FZCartListView) findViewById("fz_cart_list")).setAdapter(new FZCartAdapterv2(this));
		setNextButton(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				FZTools.onExitPlugin();
				setResult(RESULT_FINISH);
				finish();
			}
		});
	}
}
