/*
 * Shows the terms of use: restyles the page title, then loads a remote viewer page that embeds the
 * terms PDF into a WebView.
 */
package com.syroza.leblox;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class TermsActivity extends CommonCustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		final TextView pageTitle = (TextView) findViewById(R.id.page_title);
		pageTitle.setTypeface(Utils.getMisoLight(this));
		// Upper-cases whatever title text the layout already set.
		pageTitle.setText(pageTitle.getText().toString().toUpperCase());

        final String url = "http://docs.google.com/gview?embedded=true&url=http://www.app-maker.example/pdf/en/terms_of_use_of_the_application.pdf";
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
	}
}
