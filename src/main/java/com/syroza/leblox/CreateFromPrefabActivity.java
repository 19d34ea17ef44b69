/*
 * Builds a screen that lists prefabs grouped by partner. For each partner read from the general
 * database, a centred logo row and a three-column grid of that partner's prefabs are appended to
 * one vertical container. Tapping a grid cell or the new-blox button opens the freestyle editor,
 * and a grid tap also passes the prefab's id. The database manager opened in onCreate is closed in
 * onDestroy. On each resume, a saved blox id found in preferences sends the user on to the blox
 * screen instead.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CreateFromPrefabActivity extends CommonCustomActionBarActivity {
	private static final int EDITOR_CODE = 0;
	private GeneralDatabaseManager generalDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_from_prefab);
		
		TextView pageTitle = (TextView) findViewById(R.id.page_title);
		pageTitle.setTypeface(Utils.getMisoLight(this));
		pageTitle.setText(pageTitle.getText().toString().toUpperCase());
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Utils.getMisoLight(this));
		title.setText(title.getText().toString().toUpperCase());
		
		TextView newBloxText = (TextView) findViewById(R.id.new_blox_text);
		newBloxText.setTypeface(Utils.getMiso(this));
		
		ImageView newBloxButton = (ImageView) findViewById(R.id.new_blox);
		
		newBloxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateFromPrefabActivity.this, EditorFreestyleActivity.class);
				startActivity(intent);
			}
		});
		
		// Kept as a field so onDestroy can close it; it must exist before the partner and prefab
		// queries below.
		generalDB = new GeneralDatabaseManager(this);
		
		final ArrayList<PartnerModel> partners = generalDB.getPartners();
		
		LinearLayout prefabsContainer = (LinearLayout) findViewById(R.id.prefabs);
		
		for (PartnerModel partner: partners) {
			ImageView partnerPicture = new ImageView(this);
			partnerPicture.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			partnerPicture.setImageBitmap(partner.getLogo());
			
			LinearLayout partnerPictureContainer = new LinearLayout(this);
			// Each logo row has a fixed height of 85 dp converted to pixels, so it takes the same
			// physical height on any screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(85, this));
			partnerPictureContainer.setVerticalGravity(Gravity.CENTER);
			partnerPictureContainer.setHorizontalGravity(Gravity.CENTER);
			partnerPictureContainer.setLayoutParams(params);
			partnerPictureContainer.addView(partnerPicture);
			
			prefabsContainer.addView(partnerPictureContainer);
			
			// Each partner gets its own final list, which the click listener below captures, so a
			// grid position always indexes that partner's prefabs and never another grid's.
			final ArrayList<PrefabModel> prefabs = generalDB.getPrefabs(partner.getId());
			
			PrefabAdapter prefabAdapter = new PrefabAdapter(this, prefabs);
			
			ExpandableHeightGridView gridView = new ExpandableHeightGridView(this);
			gridView.setColumnWidth(50);
			gridView.setNumColumns(3);
			gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			gridView.setAdapter(prefabAdapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	// The position maps straight to the list index because the adapter's count is
			    	// this list's size and getView reads the same index.
			    	PrefabModel prefab = prefabs.get(position);
			    	
					Intent intent = new Intent(CreateFromPrefabActivity.this, EditorFreestyleActivity.class);
					intent.putExtra("prefabID", prefab.getId());
					startActivity(intent);
			    }
			});
			
			gridView.setExpanded(true);
			gridView.setFocusable(false);

			prefabsContainer.addView(gridView);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		generalDB.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		long bloxID = LBXApplication.getInstance().getPreferences().getLong("savedBloxID", -1);
		
		// The default of -1 means no saved blox; any id of 0 or above redirects, for example a
		// stored 42 opens the blox screen with bloxID 42. The preference is not cleared here, so
		// the redirect repeats on every resume while the value stays.
		if (bloxID > -1) {
			Intent intent = new Intent(this, BloxActivity.class);
			intent.putExtra("bloxID", bloxID);
			intent.putExtra("needToBackHomeOnBack", true);
			
			// If a BloxActivity is already in the task, the activities above it are closed and it
			// receives this intent, so no second copy is stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		}
	}
	
	/**
	 * Adapter over one partner's prefab list; the count is the list size, and each cell shows the
	 * prefab's thumbnail on top of its background thumbnail, with its name below.
	 */
	private class PrefabAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList mData;
		
		public PrefabAdapter(Context c, ArrayList data) {
			mContext = c;
			mData = data;
			
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// The typeface is applied only when a cell is first inflated; a recycled cell already
			// carries it.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.prefabs_item, parent, false);
				
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setTypeface(Utils.getMiso(CreateFromPrefabActivity.this));
			}
			
			PrefabModel prefab = (PrefabModel) mData.get(position);
			
			ImageView picture = (ImageView) view.findViewById(R.id.picture);
			
			// Both byte arrays are decoded again on every getView call, including for recycled
			// cells; the background thumbnail becomes the view's background, and the thumb is
			// drawn over it.
			Bitmap pictureImage = BitmapFactory.decodeByteArray(prefab.getThumb(), 0, prefab.getThumb().length);
			Bitmap backgroundImage = BitmapFactory.decodeByteArray(prefab.getBackgroundThumb(), 0, prefab.getBackgroundThumb().length);
			
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				picture.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), backgroundImage));
			} else {
				picture.setBackground(new BitmapDrawable(mContext.getResources(), backgroundImage));
			}
			
			picture.setImageBitmap(pictureImage);
			
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(prefab.getName());
			
			return view;
		}
	}
}
