/*
 * Base activity that replaces the support action bar's title with a custom layout and gives
 * subclasses that layout's progress bar as progressBar, hidden until a request shows it.
 * Subclasses must call super.onCreate before using the field.
 */
package com.syroza.leblox;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;

public class CommonCustomActionBarActivity extends ActionBarActivity {
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.common_custom_action_bar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The custom layout must contain R.id.progress_bar, or the next line throws
        // NullPointerException.
        progressBar = (ProgressBar) getSupportActionBar().getCustomView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
