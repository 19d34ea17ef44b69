/*
 * A full-screen tutorial overlay, like the first one but with five text views in the Miso
 * typeface; a tap on the view with id view dismisses it.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class EditorAvatarTuto2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_avatar_tuto2);
		
		// The window is stretched to fill its parent so the tappable view covers the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap is routed through onBackPressed, so dismissing works the same way as
				// pressing Back.
				onBackPressed();
			}
		});
		
		TextView text1 = (TextView) findViewById(R.id.text1);
		text1.setTypeface(Utils.getMiso(this));
		TextView text2 = (TextView) findViewById(R.id.text2);
		text2.setTypeface(Utils.getMiso(this));
		TextView text3 = (TextView) findViewById(R.id.text3);
		text3.setTypeface(Utils.getMiso(this));
		TextView text4 = (TextView) findViewById(R.id.text4);
		text4.setTypeface(Utils.getMiso(this));
		TextView text5 = (TextView) findViewById(R.id.text5);
		text5.setTypeface(Utils.getMiso(this));
	}

}
