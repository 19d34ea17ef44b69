package com.syroza.leblox;

import android.os.Bundle;

/**
 * Écran d'accueil : le menu latéral et la barre d'outils du bas, accueil sélectionné.
 */
public class HomeActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setupDrawerLayout();

		toolbarSelectedItem = SuperActivity.ToolbarSelected.HOME;
		setupBottomToolbar();
	}
}
