/*
 * Static helpers for the shop screens: screen-size detection, display and unit conversions,
 * power-of-two rounding, connectivity checks and alert dialogs, resource lookup by name, data
 * clearing, and price calculation and formatting. Most resource lookups go through
 * getResourceIdByName, which reads resources from BrateroShop.getActivity(), so that activity must
 * be available before they are called. The logo name is static state: setLogo(String) sets it, and
 * setLogo(Activity, View) reads it to find the drawable. onExitPlugin links clearing to the Unity
 * notices by calling clearData before the game-shown callbacks.
 */
package com.bratero.shop.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.activities.FZActivity;
import com.bratero.shop.helpers.FZFileHelper;
import com.bratero.shop.manager.FZActivityManager;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.unity.UnityCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;

public class FZTools {

	private static final String LOG_TAG = FZTools.class.getSimpleName();

	/**
	 * Drawable name that setLogo(Activity, View) looks up in the host package; setLogo(String)
	 * replaces it.
	 */
	private static String logoName = "host_logo";

	/**
	 * Masks screenLayout down to its size bits and stores the matching constant in
	 * FZConstants.SCREEN_SIZE. If none of the four sizes matches, for example an undefined size,
	 * SCREEN_SIZE is left as it was.
	 */
	@SuppressWarnings("deprecation")
	public static void init(Activity activity) {
		// Shadows the class tag, so these messages are logged under their own tag.
		String LOG_TAG = "FZScreenSize";
		if ((activity.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			FZConstants.SCREEN_SIZE = Configuration.SCREENLAYOUT_SIZE_XLARGE;
			FZLogger.d(LOG_TAG, "Screen size is xlarge");
		} else if ((activity.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_LARGE) {
			FZConstants.SCREEN_SIZE = Configuration.SCREENLAYOUT_SIZE_LARGE;
			FZLogger.d(LOG_TAG, "Screen size is large");
		} else if ((activity.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			FZConstants.SCREEN_SIZE = Configuration.SCREENLAYOUT_SIZE_NORMAL;
			FZLogger.d(LOG_TAG, "Screen size is normal");
		} else if ((activity.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_SMALL) {
			FZConstants.SCREEN_SIZE = Configuration.SCREENLAYOUT_SIZE_SMALL;
			FZLogger.d(LOG_TAG, "Screen size is small");
		}
	}

	public static void setLogo(String logo) {
		logoName = logo;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
	    return display.getHeight();
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
	    return display.getWidth();
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenMinimum(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
	    // For example, a 1080x1920 display gives 1080 here and 1920 from getScreenMaximum.
	    return display.getWidth() < display.getHeight() ? display.getWidth() : display.getHeight();
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenMaximum(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
	    return display.getWidth() > display.getHeight() ? display.getWidth() : display.getHeight();
	}

	/**
	 * A positive power of two has exactly one set bit, so val & (val-1) clears it and leaves zero:
	 * 8 & 7 = 0, but 6 & 5 = 4. The val > 0 test rules out zero and negative values.
	 */
	public static boolean checkPowerOfTwo(int val) {
	    return (val > 0) && ((val & (val-1)) == 0);
	} 
	

    /**
     * Takes the base-2 logarithm, rounds it up and raises 2 to that power. For example, 100 gives
     * a log of about 6.64, which rounds up to 7 and yields 128. For k of 0 or less the logarithm
     * is not finite, and the cast yields 0.
     */
    private static int roundUpToPowerOfTwo(int k) {
        return (int)Math.pow(2, Math.ceil(Math.log(k)/Math.log(2)));
    }
    
    /**
     * Compares the power at or above i with the one below it and returns the closer one; a tie
     * goes to the lower one. For 100 the candidates are 128 and 64, at distances 28 and 36, so it
     * returns 128. For 96 both distances are 32, so it returns 64.
     */
    public static int getNearestPowerOfTwo(int i) {
        int valueHigher = roundUpToPowerOfTwo(i);
        int valueLower = roundUpToPowerOfTwo(i) / 2;
        return Math.abs(valueHigher - i) < Math.abs(valueLower - i) ? valueHigher : valueLower;
    }

	/**
	 * Joins the lines with their line terminators removed, so "a\nb" becomes "ab". It decodes with
	 * the default charset. The stream is closed only if reading finishes without an exception.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Scales by the display density; for example, 10 dp at density 2.0 gives 20.0 px.
	 */
	public static float dpToPixels(Context context, int dps) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					dps, metrics);         
	}
	
	/**
	 * Multiplies by scaledDensity, which includes the user's font scale, and truncates toward
	 * zero. For example, 14 sp at 2.625 gives 36.75, returned as 36.
	 */
	public static int spToPixels(Context context, int sps) {
		final float scaleSp = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sps * scaleSp);
	}

	/**
	 * Uses the same truncation in reverse, so a round trip can lose a unit: 36 px at 2.625 gives
	 * 13.71, returned as 13.
	 */
	public static int pixelsToSp(Context context, int pixels) {
		final float scaleSp = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pixels / scaleSp);
	}
	
	// Convirteix unitats px a dp
	public static float pixelsToDp(Context context, float px) {
		// Divides by densityDpi/160, with 160 dpi as the dp baseline; for example, 480 px at 480
		// dpi gives 160 dp.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	public static void logTimeStamp(String tag, String msg, boolean start) {
		FZLogger.d(tag, (start? "start " : "end ") + msg);
	}
	
	public static boolean isConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
        // A network that is still connecting counts as connected. A null active network returns
        // false and logs an error.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        	return true;
        } else {
            FZLogger.e(LOG_TAG,"not connected");
            return false;
        }
    }
	
	/**
	 * While no activity is current, the method re-posts itself every 2000 ms. Once there is one,
	 * it shows a non-cancelable dialog whose OK button runs onclick and whose negative button only
	 * dismisses it. The Handler is created on the calling thread, which therefore needs a Looper;
	 * any exception here is caught and only logged.
	 */
	public static void retryConnection(Context context, DialogInterface.OnClickListener onclick) {
		try {
			Activity activity = FZActivityManager.getCurrentActivity();
			if (activity == null) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						retryConnection(context, onclick);
					}
				}, 2000);
			} else {
				new AlertDialog.Builder(activity)
			    .setTitle(FZTools.getStringId("fz_alert_title_errorConnect"))
			    .setMessage(FZTools.getStringId("fz_alert_msg_errorShopProductsConnectRequired"))
			    .setPositiveButton(android.R.string.ok, onclick)
			    .setNegativeButton(android.R.string.no, null)
			    .setCancelable(false)
			    .create()
			    .show();
			}
		} catch (Exception e) {
			FZLogger.e("FZTools", "retryConnection Exception");
		}
	}
	
	public static void showConnectionErrorDialog(Context context) {
		try {
			// The context argument is not used; the dialog is built on the current activity, and
			// any exception while building or showing it is only logged.
			new AlertDialog.Builder(FZActivityManager.getCurrentActivity())
				.setTitle(FZTools.getStringId("fz_label_information"))
				.setMessage(FZTools.getStringId("fz_alert_title_errorConnect"))
				.create()
				.show();
		} catch (Exception e) {
			FZLogger.e("FZTools", "showConnectionErrorDialog Exception");
		}
	}

	public static void showMessage(Context context, int message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setTitle(getStringId("fz_label_information"))
		.setPositiveButton(android.R.string.ok, listener)
		.create()
		.show();
	}
	
	public static void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
		showMessage(context, getStringId("fz_label_information"), message, listener);
	}

	public static void showMessage(Context context, int title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setTitle(title)
		.setPositiveButton(android.R.string.ok, listener)
		.create()
		.show();		
	}

	public static void showMessage(Context context, int title, int message) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setTitle(title)
		.setPositiveButton(android.R.string.ok, null)
		.create()
		.show();		
	}

	/**
	 * Both buttons get the same listener, so it must tell them apart by the which argument,
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static void showConfirmDialog(Context context, int message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener)
				.show();
	}
	
	/**
	 * Uses the default locale for the decimal separator and puts no space before the units. For
	 * example, 2.46 with "MB" gives "2.5MB" in an English locale.
	 */
	@SuppressLint("DefaultLocale")
	public static String formatSize(double size, String units) {
		return String.format("%.1f%s", size , units);
	}

	/**
	 * Always shows two decimals in the default locale; for example, 3.5 gives "3.50".
	 */
	@SuppressLint("DefaultLocale")
	public static String formatDouble(double price) {
		return String.format("%.2f", price);
	}

	/**
	 * Sets the logo from the application at the BrateroShop Cart
	 * @param activity the activity where the logo is
	 */
	public static void setLogo(FZActivity activity) {
		// Looks up the view named "fz_logo" in the host package and delegates; any failure is
		// printed, and the view is left as it was.
		try {
			ImageView image = (ImageView) activity.findViewById(FZTools.getId("fz_logo"));		// find the ImageView on our layout
			setLogo(activity, image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the logo from the application at the BrateroShop Cart
	 * @param activity the activity where the logo is
	 * @param view the view where to set the logo
	 */
	public static void setLogo(Activity activity, View view) {
		// Any exception, such as the view not being an ImageView, hides the view instead; a null
		// view is left alone.
		try {
			ImageView image = (ImageView) view;		// find the ImageView on our layout
			String packageName = BrateroShop.getAppPackageName();				// get application package name
			Resources res = activity.getResources();								// fetch the application resources
			int resID = res.getIdentifier(logoName, "drawable", packageName);	// fetch a drawable from the application resources
			image.setImageResource(resID);											// set that drawable to be visible on the ImageView image
			image.setVisibility(View.VISIBLE);										// display the imageview with the image

		} catch (Exception e) {
			if (view != null)
				view.setVisibility(View.GONE);				
		}
	}

	/**
	 * getIdentifier returns 0 when no resource matches, so an unknown name gives 0 rather than an
	 * exception. Every typed getter below relies on this.
	 */
	public static int getResourceIdByName(String packageName, String className, String name) {
		return BrateroShop.getActivity().getResources().getIdentifier(name, className, packageName);
	}

	public static int getId(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "id", res);
	}

	public static int getStringId(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "string", res);
	}

	public static int getLayout(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "layout", res);
	}
	
	public static int getDrawable(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "drawable", res);
	}
	
	public static int getStyleable(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "styleable", res);
	}
	
	public static int getRaw(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "raw", res);
	}
	
	public static int getColor(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "color", res);
	}
	
	public static int getAnim(String res) {
		return FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "anim", res);
	}
	
	/**
	 * Looks up an "array" resource by name and returns it as a TypedArray, which the caller should
	 * recycle. An unknown name gives id 0, for which obtainTypedArray throws
	 * Resources.NotFoundException.
	 */
	public static TypedArray getStyleables(String res) {
		int id = BrateroShop.getActivity().getResources().getIdentifier(res, "array", BrateroShop.getAppPackageName());
		return BrateroShop.getActivity().getResources().obtainTypedArray(id);
	}

	public static boolean isScreenSmall(Context context) {
		return (context.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
	
	public static boolean isPriorToHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Always empties the in-memory shop and resources. The saved files and the cart are removed
	 * only when clearing is enabled or the payment state is true; otherwise both stay in place.
	 */
	public static void clearData() {
		// Clear Shop Model
		FZShopManager.getInstance().clearShop();
		FZResourceManager.getInstance().clear();
		if (BrateroShop.clearDataEnabled() || FZShopManager.getInstance().getPaymentState()) {
			FZLogger.w("FZTools", "clearData");
			// Clear Shop files
			FZFileHelper.deleteMainFolderContent();
			// Clear Shopping Cart
			FZCartManager.clear();			
		} 
	}
	
	/**
	 * Removes the files, the resources and the cart without any condition but, unlike clearData,
	 * leaves the shop model alone.
	 */
	public static void forceClearData() {
		FZLogger.w("FZTools", "clearData");
		// Clear Shop files
		FZFileHelper.deleteMainFolderContent();
		// Clear resources
		FZResourceManager.getInstance().clear();
		// Clear Shopping Cart
		FZCartManager.clear();
	}
	
	/**
	 * Used when the user exits the cart
	 */
	public static void onExitPlugin() {
		FZLogger.w("FZTools", "onExitPlugin");
		// Data is cleared before the Unity object and BrateroShop receive the game-shown notice.
		clearData();
		UnityCallback.onGameShown();
		BrateroShop.onGameShown();
	}
	
	/**
	 * Calculates the price for a volume from a stepped pricing list
	 * @param volume the volume
	 * @param priceMap the pricing list
	 * @return the calculated price
	 */
	public static float getPriceFromVolume(double volume, Map<Float, Map<String, Float>> priceMap) {
		// Prices are read in the current locale's currency. Every step needs an entry for it,
		// because unboxing a missing entry throws NullPointerException.
		String currencyCode = new FZLocaleInfo().getCurrencyCode();
		double calcVolume = 0;
		float price = 0, volumeMaxStep = 0, stepPrice = 0;
		double calculatedVolume;
		Map<String, Float> priceInCurrenciesMap;
		// Walks the steps in the map's iteration order. Each key is a cumulative upper bound, and
		// the volume between the previous bound and the smaller of volume and the key is charged
		// at that step's price, so keys must come in ascending order. For steps {10: 2.0, 50: 1.5}
		// and volume 25: the first step charges 10 × 2.0 = 20, leaving calcVolume at 10. The
		// second charges (25 − 10) × 1.5 = 22.5, for a total of 42.5.
		for (Map.Entry<Float, Map<String, Float>> entry : priceMap.entrySet()) {
			if (calcVolume > volume) break;
			volumeMaxStep = entry.getKey();
			priceInCurrenciesMap = entry.getValue();
			stepPrice = priceInCurrenciesMap.get(currencyCode);
			calculatedVolume = volume > volumeMaxStep? volumeMaxStep - calcVolume : volume - calcVolume;
			price += calculatedVolume * stepPrice;
			calcVolume += calculatedVolume;
		}
		return price;
	}

	@SuppressLint("DefaultLocale")
	public static String formatPrice(double price) {
		String currencySymbol = new FZLocaleInfo().getCurrencySymbol();
		// Rounds half-up to at most two decimals and drops trailing zeros: 3.456 gives "3.46", 3.5
		// gives "3.5" and 3.0 gives "3".
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		twoDForm.setRoundingMode(RoundingMode.HALF_UP);
		// A "$" symbol goes before the amount and any other symbol after it, each separated by a
		// space, for example "$ 3.5" or "3.5 €".
		return currencySymbol.equals("$")?
				String.format("%s " + twoDForm.format(price), currencySymbol):
					String.format(twoDForm.format(price) + " %s", currencySymbol);
	}
}
