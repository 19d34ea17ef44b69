/*
 * Avatar editor screen: a preview of three stacked layers (body shape, clothes, haircut) sits
 * above a four-page pager of feature pickers, and all of them share the LBXBloxUModel passed in
 * the intent. This activity and the pages talk through the app's notificationsCenter: an
 * "LBXBloxUAvatarChanged" message redraws the preview, and tapping the preview flips the avatar's
 * facing and posts "LBXBloxUAvatarSideChanged". The activity registers with that bus in onCreate
 * and unregisters in onDestroy. Pressing back asks for confirmation before the screen finishes.
 */
package com.syroza.leblox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

public class EditorAvatar2dActivity extends FragmentActivity {
	/**
	 * Pager positions 0 to 3 map to pages in getItem, and FEATURE_NUM_SCREEN is the page count
	 * from getCount, so adding a page needs both a new index and a higher count.
	 */
	private static final int FEATURE_CLOTHES = 0;
	private static final int FEATURE_HAIRCUTS = 1;
	private static final int FEATURE_SHAPE = 2;
	private static final int FEATURE_NEXT = 3;
	private static final int FEATURE_NUM_SCREEN = 4;

	private LBXBloxUModel model;
	private boolean isFacing;
	private ImageView shapeView;
	private ImageView clotheView;
	private ImageView haircutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_avatar);
		
		TextView stepTitle = (TextView) findViewById(R.id.step_title);
		stepTitle.setText(getResources().getString(R.string.avatar_body_title).toUpperCase());
		stepTitle.setTypeface(Utils.getMiso(this));
		
		// Makes getMessage receive bus posts until onDestroy unregisters this activity.
		LBXApplication.notificationsCenter.register(this);
		
		model = getIntent().getParcelableExtra("model");
		
		// Called before the first preview draw and before any pager page gets the model.
		model.loadFeatures(this);
		
		// A local copy of the model's facing flag; the preview click handler toggles both together
		// so they stay in step.
		isFacing = model.getIsFacing();
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.features_container);
		
		viewPager.setAdapter(new FeaturesAdapter(getSupportFragmentManager(), this));
		
		FrameLayout previewContainer = (FrameLayout) findViewById(R.id.preview_container);
		View previewView = getLayoutInflater().inflate(R.layout.editor_avatar_2d_preview, null);
		TextView title = (TextView) previewView.findViewById(R.id.title);
		title.setTypeface(Utils.getMiso(this));
		previewContainer.addView(previewView);
		
		RelativeLayout picturesContainer = (RelativeLayout) previewContainer.findViewById(R.id.pictures_container);
		// All three layers share one 144 by 278 dp params object, so they are the same size. They
		// are added in the order shape, clothes, haircut, so each later child draws over the
		// earlier ones: the haircut sits over the clothes, which sit over the body.
		AbsListView.LayoutParams pictureLayoutParams = new AbsListView.LayoutParams((int) Utils.convertDpToPixel(144, this), (int) Utils.convertDpToPixel(278, this));
		
		shapeView = new ImageView(this);
		shapeView.setLayoutParams(pictureLayoutParams);
		picturesContainer.addView(shapeView);
		
		clotheView = new ImageView(this);
		clotheView.setLayoutParams(pictureLayoutParams);
		picturesContainer.addView(clotheView);
		
		haircutView = new ImageView(this);
		haircutView.setLayoutParams(pictureLayoutParams);
		picturesContainer.addView(haircutView);
		
		// The first draw has to come after the three image views exist, because onAvatarChange
		// sets bitmaps on them.
		onAvatarChange();
		
		// Tapping the preview flips the avatar between front and back
		previewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFacing = !isFacing;
				model.setIsFacing(isFacing);
				
				// The redraw reads getIsFacing to pick the front or back asset, so setIsFacing
				// must run first.
				onAvatarChange();
				
				LBXApplication.notificationsCenter.post("LBXBloxUAvatarSideChanged");
			}
		});
		
		findViewById(R.id.btn_tuto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditorAvatar2dActivity.this, EditorAvatarTuto1.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Log.d("2DDDDD", "resume");
	}
	
	@Override
	public void onBackPressed() {
		// OK finishes the activity; Cancel has no listener and only dismisses the dialog.
		new AlertDialog.Builder(this)
	    .setTitle(getResources().getString(R.string.avatar_confirm_exit_title).toUpperCase())
	    .setMessage(getResources().getString(R.string.avatar_confirm_exit_message))
	    .setPositiveButton(getResources().getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	EditorAvatar2dActivity.this.finish();
	        }
	     })
	    .setNegativeButton(getResources().getString(R.string.cancel).toUpperCase(), null)
	    .show();
	}
	
	@Override
	protected void onDestroy() {
		// Any exception from unregistering is caught and printed, so super.onDestroy still runs.
		try {
			LBXApplication.notificationsCenter.unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Subscribe
	public void getMessage(String message) {
		if (message.equalsIgnoreCase("LBXBloxUAvatarChanged")) {
			onAvatarChange();
		}
	}
	
	// Recolors the template colors of each layer with the model's chosen colors
	private void onAvatarChange() {
		// The body uses one chosen colour, at index 0: it replaces the skin template colour, and
		// the lighter skin shade becomes that colour with its lightness multiplied by 0.9.
		Bitmap shape = Utils.replaceBitmapColor(Utils.drawableToBitmap(Utils.getImageFromAssets(this, model.getShapeFilepath())), Color.parseColor(AvatarFeaturesManager.LBX_COLOR_SKIN), model.getShapeColors().get(0));
		shape = Utils.replaceBitmapColor(shape, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_SKIN_LIGHTER), Utils.colorWithLightMultiply(model.getShapeColors().get(0), 0.9));
		
		shapeView.setImageBitmap(shape);
		
		// The facing flag picks the front or back clothes asset. The four chosen colours, indices
		// 0 to 3, replace the yellow, orange, red and dark blue template colours in that order,
		// and each lighter shade gets the 0.9 multiply.
		Bitmap clothe = Utils.drawableToBitmap(Utils.getImageFromAssets(this, model.getAvatarClothes().getFilepath(model.getIsFacing())));
		
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_YELLOW), model.getClothesColors().get(0));
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_YELLOW_LIGHTER), Utils.colorWithLightMultiply(model.getClothesColors().get(0), 0.9));
		
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_ORANGE), model.getClothesColors().get(1));
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_ORANGE_LIGHTER), Utils.colorWithLightMultiply(model.getClothesColors().get(1), 0.9));
		
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_RED), model.getClothesColors().get(2));
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_RED_LIGHTER), Utils.colorWithLightMultiply(model.getClothesColors().get(2), 0.9));
		
		clothe = Utils.replaceBitmapColor(clothe, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_DARK_BLUE), model.getClothesColors().get(3));
		// Dark blue has no named lighter constant, so the template shade to replace is computed
		// with the same 0.9 multiply that is applied to the chosen colour.
		clothe = Utils.replaceBitmapColor(clothe, Utils.colorWithLightMultiply(Color.parseColor(AvatarFeaturesManager.LBX_COLOR_DARK_BLUE), 0.9), Utils.colorWithLightMultiply(model.getClothesColors().get(3), 0.9));
		
		clotheView.setImageBitmap(clothe);
		
		// The haircut takes only three colours, indices 0 to 2, for yellow, orange and red, with
		// no dark blue pass.
		Bitmap haircut = Utils.drawableToBitmap(Utils.getImageFromAssets(this, model.getAvatarHaircut().getFilepath(model.getIsFacing())));
		
		haircut = Utils.replaceBitmapColor(haircut, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_YELLOW), model.getHaircutColors().get(0));
		haircut = Utils.replaceBitmapColor(haircut, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_YELLOW_LIGHTER), Utils.colorWithLightMultiply(model.getHaircutColors().get(0), 0.9));
		
		haircut = Utils.replaceBitmapColor(haircut, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_ORANGE), model.getHaircutColors().get(1));
		haircut = Utils.replaceBitmapColor(haircut, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_ORANGE_LIGHTER), Utils.colorWithLightMultiply(model.getHaircutColors().get(1), 0.9));
		
		haircut = Utils.replaceBitmapColor(haircut, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_RED), model.getHaircutColors().get(2));
		haircut = Utils.replaceBitmapColor(haircut, Color.parseColor(AvatarFeaturesManager.LBX_COLOR_RED_LIGHTER), Utils.colorWithLightMultiply(model.getHaircutColors().get(2), 0.9));
		
		haircutView.setImageBitmap(haircut);
	}
	
	/**
	 * Supplies the pager's pages from the shared model; FragmentStatePagerAdapter creates each
	 * fragment through getItem when the pager needs it.
	 */
	private class FeaturesAdapter extends FragmentStatePagerAdapter { 
		private LayoutInflater mInflater;
		
		public FeaturesAdapter(FragmentManager fragmentManager, Context context) {
	        super(fragmentManager);
	        
	        mInflater = LayoutInflater.from(context);
	    }
	 
	    @Override
	    public Fragment getItem(int position) {
	        Fragment fragment = null;
	        
	        // Positions 0 and 1 are selection lists for clothes and haircuts, 2 is the shape
	        // colour picker, and 3 is the next page. The default branch returns null, and no
	        // position reaches it because getCount is 4.
	        switch (position) {
			case FEATURE_CLOTHES:
				fragment = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeClothes);
				break;
			case FEATURE_HAIRCUTS:
				fragment = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeHaircut);
				break;
			case FEATURE_SHAPE:
				fragment = EditorAvatarFeaturesColorPickerFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeShape);
				break;
			case FEATURE_NEXT:
				fragment = EditorAvatarFeaturesNext.newInstance(model);
				break;
			default:
				break;
			}
	        
	        return fragment;
	    }
	 
	    @Override
	    public int getCount() {
	        return FEATURE_NUM_SCREEN;
	    }
	}
}
