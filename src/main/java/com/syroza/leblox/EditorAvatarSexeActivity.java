/*
 * First step of the avatar wizard: it shows a title in the Miso typeface and two images. A tap on
 * either image records the chosen sex in a new LBXBloxUModel and opens the shape screen, passing
 * the model as the "model" extra.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EditorAvatarSexeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_avatar_sexe);
		
		// One model per activity instance, shared by both listeners, so a later tap overwrites the
		// sex set by an earlier one.
		final LBXBloxUModel model = new LBXBloxUModel(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Utils.getMiso(this));
		title.setText(getResources().getString(R.string.avatar_sexe_title));
		
		final ImageView selectionMale = (ImageView) findViewById(R.id.selection_m);
		selectionMale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				model.setAvatarSex(AvatarFeaturesManager.LBXAvatarSex.AvatarSexMan);
				
				Intent intent = new Intent(EditorAvatarSexeActivity.this, EditorAvatarShapeActivity.class);
				intent.putExtra("model", model);
				// This screen is started without FLAG_ACTIVITY_NO_HISTORY, so it stays on the back
				// stack and Back from the shape screen returns here.
				startActivity(intent);
			}
		});
		
		final ImageView selectionFemale = (ImageView) findViewById(R.id.selection_f);
		selectionFemale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				model.setAvatarSex(AvatarFeaturesManager.LBXAvatarSex.AvatarSexWoman);
				
				Intent intent = new Intent(EditorAvatarSexeActivity.this, EditorAvatarShapeActivity.class);
				intent.putExtra("model", model);
				startActivity(intent);
			}
		});
	}}
