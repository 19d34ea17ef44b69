/*
 * Shows a downloaded 3D model in a GL view and lets the user pick a size or price from a wheel,
 * then add it to the cart or share a screenshot. onCreate wires the views and starts
 * ModelLoaderThread, which fetches and unpacks the model, builds the renderer and attaches it on
 * the UI thread. The thread then gets the model's dimensions from the native library and calls
 * loadPrices, which waits for the shop before filling _prices for the wheel adapter. Each wheel
 * move sets the selected size, price and volume that addToCart reads, and touches send rotation
 * deltas to the renderer.
 */
package com.bratero.shop.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.adapters.FZWheelAdapter;
import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.helpers.FZFileHelper;
import com.bratero.shop.helpers.FZPriceHelper;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZDynamicTextureManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.model.FZComponent;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZDetectable3DResource;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZShopContainer;
import com.bratero.shop.model.FZSizePrice;
import com.bratero.shop.unity.UnityCallback;
import com.bratero.shop.utils.FZConstants;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.opengl.FZAbstractRenderer;
import com.bratero.shop.utils.opengl.FZRenderer;
import com.bratero.shop.utils.opengl.FZRendererListener;
import com.bratero.shop.utils.ui.FZAutoResizeTextView;
import com.bratero.shop.utils.ui.FZButton;
import com.bratero.shop.utils.ui.FZScaleModelView;
import com.bratero.shop.utils.ui.FZWheelSelecter;
import com.bratero.shop.views.FZDonutProgress;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FZ3DActivity extends FZAbstractModalActivity implements View.OnClickListener, FZOnProgressListener, FZRendererListener, FZWheelSelecter.FZWheelListener {

	/**
	 * The ordinal of each constant indexes the dimensions array: X is 0, Y is 1, Z is 2.
	 */
	public enum AXIS {
		X, Y, Z
	};

	private static final String LOG_TAG = FZ3DActivity.class.getSimpleName();
	/**
	 * When non-null at onCreate, every field declared on its class is copied onto the new
	 * instance, and the loader thread passes it to the renderer.
	 */
	private static FZ3DActivity masterInstance = null;
	private FZButton addButton;
	private ImageView shareButton;
	private ImageView infoButton;

	private FZScaleModelView scaleView;
	private FZAbstractRenderer renderer = null;
	private TextView sizeText;
	private TextView priceText;
	/**
	 * Set through setType; the value "size" makes the wheel use size mode when proportional
	 * pricing is on.
	 */
	public String _type = null;
	private TextView dimensionsText;
	private GLSurfaceView surfaceView;
	private ProgressBar progressBar;
	/**
	 * Set while a screenshot is being shared so that further share taps are ignored.
	 */
	private boolean capturing = false;
	private FZ3DResource resource;
	private Handler handler;
	/**
	 * Last pointer position, used to turn each ACTION_MOVE into a delta; both are set to -1 on
	 * ACTION_UP and overwritten by the next ACTION_DOWN.
	 */
	private float touchX, touchY;
	private ModelLoaderThread loaderThread;
	/**
	 * Cleared or created in loadPrices just before FZPriceHelper is called with this activity,
	 * then handed to the wheel adapter.
	 */
	public List<FZSizePrice> _prices;
	private FZWaitDialog waitDialog;
	public FZLocaleInfo localInfo;
	private FZWheelSelecter sizeWheel;
	private FZWheelAdapter wheelAdapter;
	private FZShopManager shopManager;
	/**
	 * Filled by the loader thread from calculateVolume before loadPrices runs. Indices 0 to 2 are
	 * read per axis, and index 3 is passed to proportional pricing.
	 */
	private float[] dimensions;
	/**
	 * selectedSize, selectedPrice and selectedVolume are written only by onWheelPositionChange and
	 * read by addToCart; a price of zero or less blocks adding.
	 */
	private double selectedSize;
	private FZComponent component;
	private double selectedPrice;
	private double selectedVolume;
	static {
		System.loadLibrary("fabjni");
	}

	public native float[] calculateVolume(String objPath);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView("fz_product_3d");
		setTitle(getString("fz_navbar_title_chooseSize"));
		shopManager = FZShopManager.getInstance();
		shopManager.setContext(FZ3DActivity.this);

		Bundle extras = getIntent().getExtras();

		// //////////////DISPLAYING MODAL
		if (extras != null) {
			if (extras.getBoolean("SHOWMODAL")) {
				new FZIntroDialog(FZ3DActivity.this).show();
			}
		}
		// Runs before the setup below, so every field assigned afterwards replaces the copied
		// value.
		if (masterInstance != null) {
			copyFieldsFrom(masterInstance);
		}

		// The cast requires the selected product's resource to be an FZ3DResource.
		resource = (FZ3DResource) shopManager.getSelectedProduct().getResource();
		component = FZShopManager.getInstance().getSelectedProduct().getComponent();
		handler = new Handler();
		sizeWheel = (FZWheelSelecter) findViewById("fz_size_selecter");
		wheelAdapter = new FZWheelAdapter(FZ3DActivity.this);
		sizeWheel.setAdapter(wheelAdapter);
		sizeWheel.setListener(this);
		progressBar = (ProgressBar) findViewById("fz_selecter_progress_bar");
		sizeText = (TextView) findViewById("fz_size");
		priceText = (TextView) findViewById("fz_price");
		dimensionsText = (TextView) findViewById("fz_dimensions");
		updateCartButton(false);
		setCartButton(new View.OnClickListener() {

			@Override
			@SuppressLint("DefaultLocale")
			public void onClick(final View v) {

				if (FZShopManager.getInstance().getShop() == null) {
					return; // no shop loaded yet
				} else if (FZShopManager.getInstance().getShop().isDefined()) {

					updateCartButton(false);
					startActivityForResult(new Intent(FZ3DActivity.this, FZCartActivity.class), REQUEST_CODE);
				}
			}
		});

		addButton = (FZButton) findViewById("fz_add_btn");
		addButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById("fz_btn_share");
		shareButton.setOnClickListener(this);
		infoButton = (ImageView) findViewById("fz_btn_info");
		infoButton.setOnClickListener(this);

		// Loading runs off the UI thread. Without a resource nothing loads, so _prices stays null
		// and wheel moves are ignored.
		if (resource != null) {
			loaderThread = new ModelLoaderThread();
			loaderThread.start();
		} else {
			FZTools.showMessage(FZ3DActivity.this, getString("fz_alert_msg_errorModelLoad"), null);
		}
		scaleSizeText();
		scaleView = (FZScaleModelView) findViewById("fz_scaleview");
		scaleView.setSizes(11.6, selectedSize);
		scaleView.postInvalidate();
		localInfo = new FZLocaleInfo();
		// Stored in a static field that onWheelPositionChange reads to choose the currency layout.
		FZSizePrice.CURRENCY = localInfo.getCurrencySymbol();

	}

	/**
	 * Uses reflection to copy each field declared by the source's runtime class onto this
	 * instance; fields of superclasses are not included. Any reflection failure is rethrown
	 * unchecked and aborts onCreate.
	 */
	private void copyFieldsFrom(final Object src) {
		try {
			Logger.log("Copying data from master Activity!");
			Field[] fields = src.getClass().getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				f.set(FZ3DActivity.this, f.get(src));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onReceive(final String response) {
		FZShopManager.getInstance().setShop(response);
		UnityCallback.onGameHidden();
		BrateroShop.onGameHidden();

		Intent intent = new Intent(FZ3DActivity.this, FZ3DActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	public void finish() {

		FZLogger.w(LOG_TAG, "finish()");

		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		if (renderer != null) {
			renderer.unload();
		}
		renderer = null;
		wheelAdapter = null;
		super.finish();
	}

	@Override
	public void onBackPressed() {

		FZShopManager.getInstance().setPaymentState(false);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The cart returns RESULT_FINISH to close this screen too, and the code is passed on to the caller.
		if (requestCode == REQUEST_CODE) {
			// Any other result leaves this screen open.
			if (resultCode == RESULT_FINISH) {
				setResult(resultCode);
				finish();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void updateViewPositions() {

		// placing size information indicator at correct place
		View top = findViewById("fz_top_bar");
		FZTools.spToPixels(FZ3DActivity.this, 5);

		View infoView = findViewById("fz_size_info");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
		params.leftMargin = FZTools.getScreenMaximum(FZ3DActivity.this) - sizeWheel.getWidth() / 2;
		params.topMargin = (top.getHeight());
		infoView.setLayoutParams(params);
		infoView.setVisibility(View.VISIBLE);

		// placing price information indicator at correct place
		View priceView = findViewById("fz_price_info");
		RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) priceView.getLayoutParams();
		priceParams.leftMargin = FZTools.getScreenMaximum(FZ3DActivity.this) - sizeWheel.getWidth() - priceView.getWidth();
		priceParams.topMargin = sizeWheel.getMiddle() + top.getHeight() - priceView.getHeight() / 2;
		priceView.setLayoutParams(priceParams);
		priceView.setVisibility(View.VISIBLE);

	}

	/**
	 * Adjusts the text size in pixels by -2, +4 or +6 for small, large or extra-large layouts and
	 * leaves normal layouts unchanged. Each call builds on the current size, so it is called only
	 * once, from onCreate.
	 */
	private void scaleSizeText() {
		FZAutoResizeTextView tv = (FZAutoResizeTextView) findViewById("fz_size");
		if (FZConstants.SCREEN_SIZE == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() - 2);
		} else if (FZConstants.SCREEN_SIZE == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + 4);
		} else if (FZConstants.SCREEN_SIZE == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + 6);
		}
	}

	@Override
	public void hideInfo() {

		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		if (sizeWheel != null) {
			sizeWheel.setSoundEnabled(true);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sizeWheel.forceLayout();
				}
			});
		}
	}

	/**
	 * Runs on the loader thread or a timer thread. It returns once finish has cleared
	 * wheelAdapter, and it retries after 2000 ms until the shop exists, products are LOADED and
	 * the component request is done.
	 */
	private void loadPrices() {

		if (wheelAdapter == null) {
			return;
		}

		component = FZShopManager.getInstance().getSelectedProduct().getComponent();

		if ((FZShopManager.getInstance().getShop() == null) || (!FZShopManager.getInstance().getProductsState().equals(FZShopManager.FZProductsState.LOADED))
				|| !FZShopManager.getInstance().isComponentsRequestDone()) {
			// shop not ready yet, retry later
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Each retry creates its own one-shot Timer, which is cancelled here so its
					// thread ends.
					timer.cancel();
					loadPrices();
				}
			}, 2000);
		} else {

			// A finished component request with no component shows an error that closes the
			// screen. The message depends on whether the resource is detectable.
			if (FZShopManager.getInstance().isComponentsRequestDone() && component == null) {
				int messageId = 0;
				if (!(resource instanceof FZDetectable3DResource)) {
					messageId = getStringId("fz_alert_msg_error3DSHOP");
				} else if (resource instanceof FZDetectable3DResource) {
					messageId = getStringId("fz_alert_msg_error3dDetectable");
				}
				showErrorDialog(messageId);
			} else {

				if (_prices == null) {
					_prices = new ArrayList<FZSizePrice>();
				} else {
					_prices.clear();
				}

				// Proportional pricing reads dimensions[3], so the loader thread assigns
				// dimensions before it calls this method.
				if (component.useProportionalPricing()) {
					FZPriceHelper.setProportionalPrices(FZ3DActivity.this, component, dimensions[3]);
				} else if (!FZPriceHelper.setFixedPrices(FZ3DActivity.this, component)) {
					showErrorDialog(getStringId("fz_alert_msg_errorNoComponentComputed"));
				}

				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						hideProgressBar();
						// In proportional mode the wheel's main text shows the price, so the two
						// labels swap texts to match onWheelPositionChange.
						if (component.useProportionalPricing()) {
							((TextView) findViewById("fz_size_label")).setText(getString("fz_label_price"));
							((TextView) findViewById("fz_price")).setText(getString("fz_label_size"));

							wheelAdapter.useProportionnal3d();
							if (_type != null && _type.equals("size")) {
								wheelAdapter.useSize();
							}
						}
						wheelAdapter.setPrices(_prices);
						updateViewPositions();
						sizeWheel.render();

						if (!FZShopManager.getInstance().isShopLive()) {
							findViewById("fz_preprod").setVisibility(View.VISIBLE);
						}

					}
				});
			}
		}
	}

	/**
	 * Posts to the UI thread so that background threads can call it. Pressing OK finishes the
	 * activity.
	 */
	private void showErrorDialog(final int messageId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(FZ3DActivity.this).setMessage(messageId).setTitle(getStringId("fz_label_information"))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						}).create().show();
			}
		});
	}

	private void hideProgressBar() {
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the wheel selection to the computed entry at that position in the selected component,
	 * whose entries the wheel lists. Returns -1 with no shop or when the index runs past the end.
	 */
	private int getComponentComputedId() {

		FZShopContainer shop = FZShopManager.getInstance().getShop();
		if (shop != null) {
			int selectionIndex = sizeWheel.getSelection();
			int count = 0;
			for (FZComponent comp : shop.getComponents()) {

				if (comp.is3DObject() && comp.getId() == component.getId()) {
					for (FZComponentComputed compC : comp.getComponentComputed()) {
						// For example, selection 2 over a matching component whose computed
						// entries have ids 11, 12 and 13 returns 13.
						if (count == selectionIndex) {
							return compC.getId();
						}
						count += 1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Cached results are keyed by the MD5 of the OBJ file, so an unchanged model reuses the stored
	 * floats. On a miss the volume is computed natively and saved under that key.
	 */
	private float[] loadVolume() {
		String fname = FZFileHelper.getObjPath(resource.getLocalFolderPath());
		String md5sum = FZFileHelper.fileToMD5(fname);
		float[] volume = (float[]) FZFileHelper.readPrivateObjectFile(FZ3DActivity.this, md5sum);
		if (volume == null) {
			volume = calculateVolume(fname);
			FZFileHelper.savePrivateObjectFile(FZ3DActivity.this, md5sum, volume);
			volume = calculateVolume(fname);
		}
		return volume;
	}

	/**
	 * Values up to 100 show the donut with that progress, and any higher value hides it, which is
	 * how the renderer signals that loading is complete.
	 */
	private void updateLoadingState(final int state) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (state <= 100) {
					findViewById("mode_loader").setVisibility(View.VISIBLE);
					((FZDonutProgress) findViewById("mode_loader")).setProgress(state);
				} else {
					findViewById("mode_loader").setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the GL view along with the activity, which it must be told about explicitly.
		if (surfaceView != null) {
			surfaceView.onPause();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Clearing the flag here lets sharing work again after returning from the chooser.
		capturing = false;
		updateCartButton(false);

		component = FZShopManager.getInstance().getSelectedProduct().getComponent();
		// Rebuilds each price from its layout value with the current VAT rate, but only when
		// prices are loaded and proportional pricing is on.
		if (_prices != null) {
			if (component.useProportionalPricing()) {
				applyVat();
			}
		}

		Handler handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (surfaceView != null) {
					surfaceView.onResume();
				}

			}
		};
		// The GL view is resumed in a posted runnable, 1 ms later, instead of directly inside
		// onResume.
		handler.postDelayed(r, 1);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Removes a pending touch reset so that it cannot run after the activity is destroyed.
		if (handler != null && touchResetRunnable != null) {
			handler.removeCallbacks(touchResetRunnable);
		}
		super.onDestroy();
	}

	/**
	 * Clears the renderer's touched flag. ACTION_UP posts it for 5 seconds later and ACTION_DOWN
	 * cancels it, so the flag stays set during interaction and for 5 seconds after it.
	 */
	Runnable touchResetRunnable = new Runnable() {
		@Override
		public void run() {
			FZ3DActivity.this.handler.removeCallbacks(FZ3DActivity.this.touchResetRunnable);
			if (FZ3DActivity.this.renderer != null) {
				FZ3DActivity.this.renderer.setObjectTouched(false);
			}
		}
	};

	@Override
	public boolean onTouchEvent(final MotionEvent me) {

		boolean handled = true;

		if (renderer == null) {
			handled = super.onTouchEvent(me);
		} else {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = me.getX();
				touchY = me.getY();
				renderer.setObjectTouched(true);
				handler.removeCallbacks(touchResetRunnable);
			} else if (me.getAction() == MotionEvent.ACTION_UP) {
				touchX = -1;
				touchY = -1;
				renderer.setTouchedDelta(0, 0);
				handler.postDelayed(touchResetRunnable, 5000L);
			} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
				float dX = me.getX() - touchX;
				float dY = me.getY() - touchY;
				touchX = me.getX();
				touchY = me.getY();
				renderer.setTouchedDelta(dX / -100, dY / -100);
			} else {

				try {
					Thread.sleep(15);
				} catch (Exception e) {
					// ignored
				}
				handled = super.onTouchEvent(me);
			}
		}
		return handled;
	}

	/**
	 * The steps run in a fixed order: fetch, unzip, replace textures, create the renderer, attach
	 * it on the UI thread, compute the dimensions and then load the prices. Each step depends on
	 * the files or fields that the one before it produces.
	 */
	class ModelLoaderThread extends Thread {

		private void showIndeterminate() {
			FZ3DActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FZ3DActivity.this.setIndeterminate();
				}
			});
		}

		@Override
		public void run() {
			try {
				// if the 3d file is downloaded => it's a zip file that need
				// to be entirely uncompress
				FZFileHelper.downloadOrCopy(resource, FZ3DActivity.this);
			} catch (IOException e) {
				// The renderer is never created after this failure, and the dialog closes the
				// screen.
				showErrorDialog(getStringId("fz_alert_msg_errorModelLoad"));
				return;
			}
			FZFileHelper.unpackZip(resource.getLocalFolderPath(), FZFileHelper.getFilename(resource.getModelPath()), FZ3DActivity.this);
			FZDynamicTextureManager.getInstance().checkAndReplaceTexture(resource.getLocalFolderPath());

			showIndeterminate();

			// Assigning the field here also switches touch handling to the renderer, even before
			// the view is attached.
			renderer = new FZRenderer(FZ3DActivity.this, resource, masterInstance);

			FZ3DActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					surfaceView = (GLSurfaceView) findViewById("fz_surfaceview");
					// A GLSurfaceView accepts setRenderer only once and needs it before it starts
					// rendering, so it is set right after the view is looked up.
					surfaceView.setRenderer(renderer);
					surfaceView.setVisibility(View.VISIBLE);
					((FZRenderer) renderer).onLoadingState(new FZRenderer.onRenderListener() {

						@Override
						public void onLoadingState(final int state) {
							updateLoadingState(state);
						}
					});
				}
			});

			FZTools.logTimeStamp("Bratero-JNI", "C Parsing", true);
			// Has to be assigned before loadPrices, which reads index 3 for proportional pricing.
			dimensions = loadVolume();
			FZTools.logTimeStamp("Bratero-JNI", "C Parsing", false);

			loadPrices();
		}
	}

	@Override
	public void onWheelPositionChange(final boolean up, final int pos) {

		if (_prices != null) {
			int i = pos;

			if (pos >= _prices.size()) {
				i = _prices.size() - 1;
			}

			FZSizePrice sizePrice = _prices.get(i);

			selectedSize = sizePrice.getY();
			selectedPrice = sizePrice.getPrice();
			selectedVolume = sizePrice.getVolume();
			
			if (FZShopManager.getInstance().getShop() != null && component.useProportionalPricing()) {

				// display currency sign with price
				if (FZSizePrice.CURRENCY.equals("$")) {
					sizeText.setText(String.format("%s %.2f", FZSizePrice.CURRENCY, selectedPrice));
				} else {
					sizeText.setText(String.format("%.2f %s", selectedPrice, FZSizePrice.CURRENCY));
				}

			} else {
				// display value with size unit, no currency
				sizeText.setText(String.format("%.1f %s", selectedSize, getString("fz_label_cart_line_size_unit")));
			}

			String unit = getString("fz_label_cart_line_size_unit");
			// Three lines show the height from Y, the length from X and the depth from Z.
			dimensionsText.setText(getString(FZTools.getStringId("fz_label_height_h")) + " " + FZTools.formatSize(sizePrice.getY(), unit) + " \n"
					+ getString(FZTools.getStringId("fz_label_length_l")) + " " + FZTools.formatSize(sizePrice.getX(), unit) + " \n"
					+ getString(FZTools.getStringId("fz_label_depth_d")) + " " + FZTools.formatSize(sizePrice.getZ(), unit));

			scaleView.setModelSize(selectedSize);
			scaleView.postInvalidate();
		}
	}

	/**
	 * Treats the volume as a scale factor and multiplies the axis dimension by its cube root: a Y
	 * dimension of 10 at volume 8 gives 20.
	 */
	public double getSizeForVolume(final double volume, final AXIS axis) {
		return dimensions[axis.ordinal()] * Math.pow(volume, 1 / 3.0);
	}

	/**
	 * Inverse of getSizeForVolume for the Y axis: size 20 over a Y dimension of 10 gives (2)^3 =
	 * 8.
	 */
	public double getVolumeForSize(final double sizeY) {
		return Math.pow(sizeY / dimensions[AXIS.Y.ordinal()], 3);
	}

	@Override
	public void onUpdateProgress(final int percent) {
		if (waitDialog != null) {
			waitDialog.setProgress(percent);
		}
	}

	@Override
	public void showInfo(final int resId) {
		if (waitDialog == null) {
			waitDialog = new FZWaitDialog(FZ3DActivity.this);
		}

		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}

		String msg = getString(resId);
		FZLogger.d(LOG_TAG, msg);

		waitDialog.setInfo(msg);
	}

	private void setIndeterminate() {

		if (waitDialog != null) {
			waitDialog.setIndeterminate();
		}
	}

	/**
	 * Each price is its layout value times (1 + rate/100), so a layout value of 10 at a rate of 20
	 * gives 12. Starting from the layout value keeps repeated calls from compounding.
	 */
	private void applyVat() {

		for (FZSizePrice sizePrice : _prices) {
			double vat = FZPriceHelper.getCurrentVatRate();
			double vatprice = sizePrice.getLayoutvalue();
			vatprice *= 1.0 + vat / 100.0;
			sizePrice.setPrice(vatprice);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				wheelAdapter.setPrices(_prices);
				sizeWheel.requestFocusFromTouch();
				// Posted to the wheel so the refresh runs after the focus change and any pending
				// layout.
				sizeWheel.post(new Runnable() {

					@Override
					public void run() {
						wheelAdapter.notifyDataSetChanged();
						sizeWheel.invalidateViews();
						sizeWheel.refreshDrawableState();
					}
				});
			}
		});

	}

	public void setType(final String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	public FZLocaleInfo getLocalInfo() {
		return localInfo;
	}

	@Override
	public void onClick(final View view) {

		if (view == shareButton) {
			shareScreenshot();
		} else if (view == addButton) {
			// Adding is ignored while a wait dialog is showing.
			if (waitDialog == null || !waitDialog.isShowing()) {
				addToCart();
			}
		} else if (view == infoButton) {
			FZIntroDialog.launch(FZ3DActivity.this, true, true);
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void shareScreenshot() {
		if (!capturing && renderer != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Only onResume or a failed write clears this flag, so further share taps are
					// ignored until the activity resumes again.
					capturing = true;
					FrameBuffer frameBuffer = ((FZRenderer) renderer).get_frameBuffer();

					int[] pixels;

					// Polls the renderer until it returns a frame, without any pause between
					// calls.
					while (true) {
						pixels = ((FZRenderer) renderer).getPixels();
						if (pixels != null) {
							break;
						}
					}

					((FZRenderer) renderer).stopCapture();
					// Change R and B for final image
					for (int i = 0; i < pixels.length; i++) {
						int pixel = pixels[i];
						// Swaps red and blue while keeping alpha and green: 0xFF112233 becomes
						// 0xFF332211.
						int R = ((pixel) & 0x00FF0000) >> 16;
						int B = ((pixel) & 0x000000FF) << 16;

						pixel = (pixel & 0xFF00FF00);
						pixel += (R + B);
						pixels[i] = pixel;

					}

					Bitmap bitmap = Bitmap.createBitmap(pixels, frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888);

					String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bratero";
					File dir = new File(file_path);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// time stamp for png name
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
					String timeStamp = dateFormat.format(new Date());
					File file = new File(dir, timeStamp + ".png");
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							if (fOut != null) {
								fOut.close();
							}
						} catch (IOException ignored) {
						}
						// Nothing is shared without the written file, and a later tap may try again.
						capturing = false;
						return;
					}

					Uri uri = Uri.fromFile(file);

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getString(FZTools.getStringId("fz_sharing_msg")));
					intent.putExtra(Intent.EXTRA_STREAM, uri);

					startActivity(Intent.createChooser(intent, getApplicationContext().getString(FZTools.getStringId("fz_sharing_intent"))));
				}
			});
		}
	}

	private void addToCart() {

		// Also covers the case where the wheel has not reported any position yet, since the price
		// then starts at 0.
		if (selectedPrice <= 0) {
			return;
		}

		FZShopContainer shop = FZShopManager.getInstance().getShop();
		// This local shadows the field. It takes the shop's copy of the component with the same
		// id, so the line gets that copy's product type, VAT and price map.
		FZComponent component = shop.getComponentById(this.component.getId());

		FZCartLine line = new FZCartLine();

		line.setIs3DObject(true);
		line.setResource(resource);

		if (resource.getModelId() != -1) {
			line.setModelId(resource.getModelId());
		}

		line.setProductType(component.getProductType());
		line.setIsVatIncluded(component.isVatIncluded());

		// Proportional lines carry the volume and a price map. Fixed lines carry the computed
		// entry matching the wheel position and its public price id, and are dropped when no entry
		// matches.
		if (component.useProportionalPricing()) {
			line.setComponentId(this.component.getId());
			line.setVolume(selectedVolume);
			line.setPriceMap(FZPriceHelper.getPriceMapFromComponent(component));

		} else {
			int componentComputedId = getComponentComputedId();

			if (shop == null || componentComputedId == -1) {
				return;
			}

			line.setComponentComputedId(componentComputedId);
			FZComponentComputed componentComputed = shop.getComponentComputedById(componentComputedId);
			line.setTiersPriceId(componentComputed.getPublicPriceId());

		}

		line.setImgPreview(resource.getPreviewPath());
		line.setLabel(resource.getName());
		line.setQuantity(1);
		line.setSize(selectedSize);

		line.setArchiveFile(FZFileHelper.getFilename(resource.getModelPath()));
		// Built by plain concatenation, so the local folder path has to end with a separator.
		line.setArchivePathFile(resource.getLocalFolderPath() + line.getArchiveFile());
		line.setNeedUpload(true);

		String sizeWithUnit = String.format("%.1f %s", selectedSize, getString("fz_label_cart_line_size_unit"));
		String desc = getString(getStringId("fz_label_cart_line_description"), resource.getName(), getString("fz_label_size"), sizeWithUnit);
		line.setDescription(desc);
		// Product type 4 assumes the resource is detectable, and the cast fails otherwise.
		if (component.getProductType() == 4) {
			line.setResourceKey(((FZDetectable3DResource) resource).getResourceKey());
		}
		FZCartManager.getInstance().getFZCart().addCartLine(line, false);
		updateCartButton(true);
	}
}
