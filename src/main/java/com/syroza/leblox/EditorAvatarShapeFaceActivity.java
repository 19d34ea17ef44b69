/*
 * Third step of the avatar wizard: it reads the model carried from the earlier steps, records a
 * light, normal or bold chin when one of three images is tapped, and opens the 2D avatar editor
 * with the model. Both this screen and the editor are started with FLAG_ACTIVITY_NO_HISTORY, so
 * each is finished once the user moves away from it.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EditorAvatarShapeFaceActivity extends Activity {

	private LBXBloxUModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_avatar_shape_face);
		
		// The model read here already holds the sex and weight chosen earlier, and the chin is
		// added on top of them.
		model = getIntent().getParcelableExtra("model");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Utils.getMiso(this));
		title.setText(getResources().getString(R.string.avatar_shape_face_title));
		
		final ImageView selectionThin = (ImageView) findViewById(R.id.selection_thin);
		selectionThin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image with id selection_thin records AvatarChinLight and selection_big
				// records AvatarChinBold; the three listeners differ only in this value.
				model.setAvatarChin(AvatarFeaturesManager.LBXAvatarChin.AvatarChinLight);
				
				Intent intent = new Intent(EditorAvatarShapeFaceActivity.this, EditorAvatar2dActivity.class);
				intent.putExtra("model", model);
				// Because this screen also has no history, Back from the 2D editor goes past it to
				// the weight screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
		
		final ImageView selectionNormal = (ImageView) findViewById(R.id.selection_normal);
		selectionNormal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				model.setAvatarChin(AvatarFeaturesManager.LBXAvatarChin.AvatarChinNormal);
				
				Intent intent = new Intent(EditorAvatarShapeFaceActivity.this, EditorAvatar2dActivity.class);
				intent.putExtra("model", model);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
		
		final ImageView selectionBig = (ImageView) findViewById(R.id.selection_big);
		selectionBig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				model.setAvatarChin(AvatarFeaturesManager.LBXAvatarChin.AvatarChinBold);
				
				Intent intent = new Intent(EditorAvatarShapeFaceActivity.this, EditorAvatar2dActivity.class);
				intent.putExtra("model", model);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
	}

	/**
	 * Only delegates to the default behaviour, which finishes this screen and returns to the
	 * weight step.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
