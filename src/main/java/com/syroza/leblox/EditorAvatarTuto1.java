/*
 * A full-screen tutorial overlay that applies the Miso typeface to four text views and closes
 * itself when the view with id view is tapped.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class EditorAvatarTuto1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_avatar_tuto1);
		
		// The window is resized to match its parent in both directions after the content is set,
		// so the tappable view can cover the whole screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing goes through onBackPressed, so a tap behaves the same as the Back key.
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
	}

}
