/*
 * Second step of the avatar wizard: it reads the model passed under "model", records a small or
 * big weight when one of two images is tapped, and forwards the updated model to the face-shape
 * screen.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EditorAvatarShapeActivity extends Activity {

	private LBXBloxUModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_avatar_shape);
		
		// Relies on the previous screen having put the model under exactly this key; the listeners
		// below use it without a null check.
		model = getIntent().getParcelableExtra("model");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Utils.getMiso(this));
		title.setText(getResources().getString(R.string.avatar_shape_title));
		
		final ImageView selectionNormal = (ImageView) findViewById(R.id.selection_normal);
		selectionNormal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image with id selection_normal records AvatarWeightSmall; the two listeners
				// differ only in this value.
				model.setAvatarWeight(AvatarFeaturesManager.LBXAvatarWeight.AvatarWeightSmall);
				
				Intent intent = new Intent(EditorAvatarShapeActivity.this, EditorAvatarShapeFaceActivity.class);
				intent.putExtra("model", model);
				// NO_HISTORY finishes the face screen as soon as the user moves on from it, so
				// Back from the screen after it skips the face step and returns here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
		
		final ImageView selectionBig = (ImageView) findViewById(R.id.selection_big);
		selectionBig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				model.setAvatarWeight(AvatarFeaturesManager.LBXAvatarWeight.AvatarWeightBig);
				
				Intent intent = new Intent(EditorAvatarShapeActivity.this, EditorAvatarShapeFaceActivity.class);
				intent.putExtra("model", model);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
	}

	/**
	 * Only delegates to the default behaviour, which finishes this screen and goes back to the sex
	 * choice.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
