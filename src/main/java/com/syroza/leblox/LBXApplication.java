package com.syroza.leblox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;

/**
 * Application : préférences, bus de notifications, pont Unity et chargeur d'images.
 */
public class LBXApplication extends Application {
	private static LBXApplication instance;

	/**
	 * Bus des événements de l'application (thread principal).
	 */
	public static Bus notificationsCenter;

	/**
	 * Pont entre Unity et Java.
	 */
	public static ExternalInterface externalInterface;

	private LBXPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = new LBXPreferences(this);
		notificationsCenter = new Bus();
		externalInterface = new ExternalInterface();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// L'utilisateur enregistré est remplacé par celui de la session du serveur.
		CurrentUser.instance.session(this);
	}

	public static LBXApplication getInstance() {
		return instance;
	}

	public LBXPreferences getPreferences() {
		return preferences;
	}

	public static void showLoader(RelativeLayout loader) {
		loader.setVisibility(View.VISIBLE);
	}

	public static void hideLoader(RelativeLayout loader) {
		loader.setVisibility(View.GONE);
	}

	/**
	 * Affiche le loader puis le masque après delay millisecondes.
	 */
	public static void showAndHideLoader(Activity activity, final RelativeLayout loader, long delay) {
		showLoader(loader);
		new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoader(loader);
			}
		}, delay);
	}
}
