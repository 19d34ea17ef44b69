package com.bratero.shop.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bratero.shop.utils.FZTools;

/**
 * Help dialog of the 3D screen: how to turn the model, choose a size and add it to the cart.
 */
public class FZIntroDialog extends Dialog {

	private final View closeButton;

	public FZIntroDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(FZTools.getLayout("fz_intro_dialog"));
		closeButton = findViewById(FZTools.getId("fz_intro_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
	}

	/**
	 * @param cancelable true if back or a touch outside closes the dialog
	 * @param showClose true to show the close button
	 */
	public static void launch(final Activity activity, final boolean cancelable, final boolean showClose) {
		FZIntroDialog dialog = new FZIntroDialog(activity);
		dialog.setCancelable(cancelable);
		dialog.closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
