/*
 * Gives the whole app one shared HTTP client that prefixes every path with a base URL. On creation
 * it sets a persistent cookie store, so a login session is kept across requests. It also attaches
 * a fixed set of app and device headers to every request. Screens call getInstance and then get,
 * post or delete.
 */
package com.syroza.leblox;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.apache.http.Header;

public class RestClient{
    // The "leblox.api.url" system property points the app at another server (tests, replacement);
    // it is read when the instance is made.
    private final String BASE_URL = System.getProperty("leblox.api.url", "https://api.service.example");
    /**
     * The client is static but assigned in the constructor, which getInstance runs once, so every
     * request shares these headers and cookies.
     */
    private static AsyncHttpClient client;
    private Context context;
    private static RestClient _instance;

    private RestClient(Context context){
    	this.context = context.getApplicationContext();
    	// false keeps the library's default SSL handling; 80 and 443 are the HTTP and HTTPS ports.
    	client = new AsyncHttpClient(false, 80, 443);
    	// This loopj cookie store keeps cookies in SharedPreferences, so server sessions survive
    	// app restarts.
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
    	client.setCookieStore(myCookieStore);
    	
    	String countryCode = Locale.getDefault().getCountry();
    	String deviceName = Build.MANUFACTURER + ' ' + Build.MODEL ;
    	// ANDROID_ID is a per-device identifier sent as the DeviceUID header.
    	String uuid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    	DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
    	
    	client.addHeader("X-LeBlox-API-Version", "1");
    	client.addHeader("X-LeBlox-AppLocale", countryCode.toLowerCase());
    	client.addHeader("X-LeBlox-DeviceModel", deviceName);
    	client.addHeader("X-LeBlox-AppVersion", "2.0");
    	client.addHeader("X-LeBlox-DeviceVersion", String.valueOf(android.os.Build.VERSION.RELEASE));
    	client.addHeader("X-LeBlox-DeviceName", Build.MODEL);
    	client.addHeader("X-LeBlox-AppName", "leblox");
    	client.addHeader("X-LeBlox-DeviceUID", uuid);
    	client.addHeader("X-LeBlox-AppID", "YOUR_APP_ID");
    	client.addHeader("X-LeBlox-DevicePlatform", String.valueOf(android.os.Build.VERSION.SDK_INT));
    	// Sizes are divided by scaledDensity and printed as floats: a 1080x1920 screen at 3.0
    	// gives "360.0x640.0x3.0".
    	client.addHeader("X-LeBlox-DeviceScreen", String.valueOf(dm.widthPixels/dm.scaledDensity) + "x" + String.valueOf(dm.heightPixels/dm.scaledDensity) + "x" + String.valueOf(dm.scaledDensity));
    	client.addHeader("X-LeBlox-DeviceLocales", "fr,en-GB");   	
    }
    
    /**
     * Only the first caller's application Context is kept. Later calls ignore their argument and
     * get the same instance.
     */
    public static RestClient getInstance(Context context) {
        if (_instance == null) {
            _instance = new RestClient(context);
        }
        return _instance;
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The path is concatenated directly, so it must begin with "/", as "/user/register" does.
        client.get(BASE_URL + url, params, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	client.post(BASE_URL + url, params, responseHandler);
    }
    
    public void delete(String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	// Unlike get and post, delete takes extra per-request headers and passes the stored
    	// application context to the library.
    	client.delete(context, BASE_URL + url, headers, params, responseHandler);
    }
}
