/*
 * Shows a non-cancelable dialog whose views change only inside Runnables passed to onMainThread;
 * setProgress switches the bar back to determinate before setting the percent, so its calls can
 * alternate with setIndeterminate.
 */
package com.bratero.shop.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratero.shop.utils.FZTools;

/**
 * Loading dialog with a message and a percent bar (or an endless bar once indeterminate).
 * Its setters may be called from any thread: the views change on the main thread.
 */
public class FZWaitDialog extends Dialog {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ProgressBar progressBar;
	private final TextView infoText;

	public FZWaitDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(FZTools.getLayout("fz_wait_dialog"));
		setCancelable(false);
		progressBar = (ProgressBar) findViewById(FZTools.getId("fz_wait_progress"));
		infoText = (TextView) findViewById(FZTools.getId("fz_wait_info"));
	}

	/**
	 * Runs the change at once when called on the main thread; from another thread it is posted to
	 * the main looper, so it applies later, in posting order.
	 */
	private void onMainThread(final Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public void setProgress(final int percent) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				// Needed because setIndeterminate leaves the bar endless; without this step a
				// later percent would not show.
				progressBar.setIndeterminate(false);
				progressBar.setProgress(percent);
			}
		});
	}

	public void setInfo(final String info) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				infoText.setText(info);
			}
		});
	}

	public void setIndeterminate() {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(true);
			}
		});
	}
}
