/*
 * Lets the user choose one kind of avatar feature (clothes, haircut, eye, eyebrow, nose, mouth or
 * ear) from a thumbnail grid, switch between that feature's sections, and set colors for numbered
 * color slots in a sliding picker. onCreate unpacks the model and feature type from the arguments
 * and takes that type's section and feature lists from the model. onCreateView builds the section
 * buttons, the grid and the picker. Each choice is written back into the model and announced by
 * posting "LBXBloxUAvatarChanged" on the application's event bus. The fragment listens on that bus
 * from onCreateView until onDestroyView and rebuilds the grid on "LBXBloxUAvatarSideChanged". The
 * pickerOpened flag decides which of the two grids takes touches.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Create it through newInstance: onCreate fills its lists only when arguments are present, and
 * onCreateView needs the title and the section list.
 */
public class EditorAvatarFeaturesSelectionsFragment extends Fragment {
	private static final String ARG_MODEL = "model";
	private static final String ARG_FEATURE_TYPE = "featureType";

	/**
	 * Stored in the arguments as an ordinal and turned back into the enum in onCreate.
	 */
	private AvatarFeaturesManager.LBXFeatureType mFeatureType;

	private LBXBloxUModel mModel;
	private String mTitle;
	/**
	 * Feature list the grid shows. The adapter reads it on every call, and a section click
	 * replaces it with the list loaded for that section.
	 */
	private ArrayList<LBXAvatarFeature> mFeatures;
	private ArrayList<LBXAvatarFeatureSection> mFeaturesSections;

	/**
	 * Zero-based color slot the picker edits; it matches the numbered labels, where label "1" is
	 * slot 0.
	 */
	private int selectedColorsIndex = 0;
	/**
	 * Section whose features the grid currently shows.
	 */
	private int selectedSectionIndex = 0;
	/**
	 * Section in which the last feature was picked. Together with selectedFeatureIndex it marks
	 * the highlighted item, so the highlight shows only while the grid is on that section.
	 */
	private int currentSelectedSectionIndex = 0;
	private int selectedFeatureIndex = 0;

	private GridView gridView;
	private GridView colorpickerGridview;
	private RelativeLayout colorpicker;
	private TextView colorpickerTitle;
	private LinearLayout colorpickerBottom;
	private EditorAvatarFeaturesSelectionsFragment.FeaturesGalleryAdapter featuresGalleryAdapter;
	/**
	 * True while the color picker is open. The feature grid ignores touches and the color grid
	 * accepts them only in that state.
	 */
	private boolean pickerOpened;

	public EditorAvatarFeaturesSelectionsFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param featureType (i.e Clothes, Haircut, Eye, etc)
	 * @return A new instance of fragment EditorAvatarFeaturesSelectionsFragment.
	 */
	public static EditorAvatarFeaturesSelectionsFragment newInstance(LBXBloxUModel model, AvatarFeaturesManager.LBXFeatureType featureType) {
		EditorAvatarFeaturesSelectionsFragment fragment = new EditorAvatarFeaturesSelectionsFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_MODEL, model);
		// The enum is stored by position, so onCreate reads back the right type only while the
		// constant order stays the same.
		args.putInt(ARG_FEATURE_TYPE, featureType.ordinal());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mModel = getArguments().getParcelable(ARG_MODEL);
			// values()[ordinal] throws if the stored int is outside the enum's range.
			mFeatureType = AvatarFeaturesManager.LBXFeatureType.values()[getArguments().getInt(ARG_FEATURE_TYPE)];
			mTitle = AvatarFeaturesManager.getTitleForFeature(getActivity(), mFeatureType);

			// Each of the seven types sets both lists. onCreateView and the adapter use both, so a
			// type matched by none of these checks leaves them null.
			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeClothes) {
				mFeaturesSections = mModel.getClothesSections();
				mFeatures = mModel.getClothes();
			}

			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeHaircut) {
				mFeaturesSections = mModel.getHaircutSections();
				mFeatures = mModel.getHaircuts();
			}

			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeEye) {
				mFeaturesSections = mModel.getEyeSections();
				mFeatures = mModel.getEyes();
			}

			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeEyebrow) {
				mFeaturesSections = mModel.getEyebrowSections();
				mFeatures = mModel.getEyebrows();
			}

			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeNose) {
				mFeaturesSections = mModel.getNoseSections();
				mFeatures = mModel.getNoses();
			}

			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeMouth) {
				mFeaturesSections = mModel.getMouthSections();
				mFeatures = mModel.getMouths();
			}

			if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeEar) {
				mFeaturesSections = mModel.getEarSections();
				mFeatures = mModel.getEars();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_editor_avatar_features_selection, container, false);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setTypeface(Utils.getMisoLight(getActivity()));
		title.setText(mTitle.toUpperCase());

		// Load section selectors when there is more than one section
		if (mFeaturesSections.size() > 1) {
			final LinearLayout featuresSectionsContainer = (LinearLayout) view.findViewById(R.id.features_sections_container);

			// Dynamically obtain all sections and display them
			int index = 0;
			for (final LBXAvatarFeatureSection section : mFeaturesSections) {
				// UI
				final EditorAvatarSectionButton sectionButton = new EditorAvatarSectionButton(getActivity());
				// Each section button is a fixed 50 x 37 dp, converted to pixels for this screen.
				sectionButton.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.convertDpToPixel(50, getActivity()), (int) Utils.convertDpToPixel(37, getActivity())));

				sectionButton.setImageEnabled(Utils.getImageFromAssets(getActivity(), section.getSectionPicture(true)));
				sectionButton.setImageDisabled(Utils.getImageFromAssets(getActivity(), section.getSectionPicture(false)));
				sectionButton.setIndex(index);
				featuresSectionsContainer.addView(sectionButton);

				// The shown section's button (section 0 at first) starts disabled. A disabled button
				// marks the current section.
				if (index != selectedSectionIndex) {
					sectionButton.setEnabled(true);
				} else {
					sectionButton.setEnabled(false);
				}

				sectionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditorAvatarSectionButton clickedButton = (EditorAvatarSectionButton) v;

						// Example: pick item 3 in section 0, so the highlight is (0, 3). Tapping
						// section 1 sets this to 1 and nothing is highlighted. Tapping section 0
						// again brings back the highlight on item 3.
						selectedSectionIndex = clickedButton.getIndex();
						mFeatures = mModel.loadFeaturesForSection(getActivity(), mFeatureType, mFeaturesSections.get(clickedButton.getIndex()));
						// A fresh adapter makes the grid rebuild from the new mFeatures.
						featuresGalleryAdapter = new FeaturesGalleryAdapter(getActivity());
						gridView.setAdapter(featuresGalleryAdapter);

						// Buttons are matched by their stored index, not by position in the
						// container, to decide which one to disable.
						for (int i = 0; i < featuresSectionsContainer.getChildCount(); i++) {
							EditorAvatarSectionButton btn = (EditorAvatarSectionButton) featuresSectionsContainer.getChildAt(i);

							if (clickedButton.getIndex() == btn.getIndex()) {
								btn.setEnabled(false);
							} else {
								btn.setEnabled(true);
							}
						}

						// The section and its loaded list go back into the model. The grid's item
						// click indexes the model's list by grid position, so the model and
						// mFeatures must hold the same list.
						switch (mFeatureType) {
							case FeatureTypeClothes:
								mModel.setClothesSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setClothes(mFeatures);

								break;
							case FeatureTypeHaircut:
								mModel.setHaircutSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setHaircuts(mFeatures);

								break;
							case FeatureTypeEye:
								mModel.setEyeSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setEyes(mFeatures);

								break;
							case FeatureTypeEyebrow:
								mModel.setEyebrowSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setEyebrows(mFeatures);

								break;
							case FeatureTypeNose:
								mModel.setNoseSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setNoses(mFeatures);

								break;
							case FeatureTypeMouth:
								mModel.setMouthSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setMouths(mFeatures);

								break;
							case FeatureTypeEar:
								mModel.setEarSection(mFeaturesSections.get(clickedButton.getIndex()));
								mModel.setEars(mFeatures);

								break;
						}
					}
				});

				index++;
			}
		}


		featuresGalleryAdapter = new EditorAvatarFeaturesSelectionsFragment.FeaturesGalleryAdapter(getActivity());

		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(featuresGalleryAdapter);
		// Returning true consumes the touch, so the feature grid ignores input while the picker
		// covers it.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pickerOpened;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The model's list for this type is looked up with the grid position, so it must
				// be the list the grid displays.
				if (!pickerOpened) {
					currentSelectedSectionIndex = selectedSectionIndex;
					selectedFeatureIndex = position;
					featuresGalleryAdapter.notifyDataSetChanged();

					switch(mFeatureType) {
						case FeatureTypeClothes:
							mModel.setAvatarClothes(mModel.getClothes().get(position));

							break;
						case FeatureTypeHaircut:
							mModel.setAvatarHaircut(mModel.getHaircuts().get(position));

							break;
						case FeatureTypeEye:
							mModel.setAvatarEye(mModel.getEyes().get(position));

							break;
						case FeatureTypeEyebrow:
							mModel.setAvatarEyebrow(mModel.getEyebrows().get(position));

							break;
						case FeatureTypeNose:
							mModel.setAvatarNose(mModel.getNoses().get(position));

							break;
						case FeatureTypeMouth:
							mModel.setAvatarMouth(mModel.getMouths().get(position));

							break;
						case FeatureTypeEar:
							mModel.setAvatarEar(mModel.getEars().get(position));

							break;
					}

					// Other listeners on the bus learn that the avatar changed.
					LBXApplication.notificationsCenter.post("LBXBloxUAvatarChanged");
				}
			}
		});

		// Hide the left arrow for Clothes and Eye
		ImageView leftArrow = (ImageView)view.findViewById(R.id.prev_arrow);
		// Only the left arrow's visibility is changed here, and only for these two types.
		if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeClothes || mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeEye) {
			leftArrow.setVisibility(View.INVISIBLE);
		}

		// This registration is paired with the unregister in onDestroyView.
		LBXApplication.notificationsCenter.register(this);
        /*
         * Colorpicker
         */

		// Get the available colors for this feature type avatar
		ArrayList<Integer> featureColors;
		// Each feature type takes a palette resource and the model's current colors. Clothes, nose
		// and ear fall to the default branch and use the generic palette with the clothes colors.
		TypedArray colors;
		switch (mFeatureType) {
			case FeatureTypeHaircut:
				colors = getResources().obtainTypedArray(R.array.hair_colors);
				featureColors = mModel.getHaircutColors();
				break;
			case FeatureTypeEye:
				colors = getResources().obtainTypedArray(R.array.generic_colors);
				featureColors = mModel.getEyeColors();
				break;
			case FeatureTypeEyebrow:
				colors = getResources().obtainTypedArray(R.array.hair_colors);
				featureColors = mModel.getEyebrowsColors();
				break;
			case FeatureTypeMouth:
				colors = getResources().obtainTypedArray(R.array.generic_colors);
				featureColors = mModel.getMouthColors();
				break;
			default:
				colors = getResources().obtainTypedArray(R.array.generic_colors);
				featureColors = mModel.getClothesColors();
		}

		final Utils.ColorGridViewAdapter colorGridViewAdapter = new Utils.ColorGridViewAdapter(getActivity(), colors);
		colorpickerGridview = (GridView) view.findViewById(R.id.colorpicker_gridview);
		colorpickerGridview.setAdapter(colorGridViewAdapter);
		// Hidden until the picker opens; the toggle listener shows and hides it.
		colorpickerGridview.setVisibility(View.INVISIBLE);
		colorpickerGridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The opposite of the feature grid: while the picker is closed, touches here are
				// consumed and the color grid does nothing.
				return !pickerOpened;
			}
		});
		colorpickerGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (pickerOpened) {
					// getColor returns 0 if the palette entry at this position is not a color.
					int color = colors.getColor(position, 0);

					colorGridViewAdapter.setCurrentSelectedColorIndex(position);
					colorGridViewAdapter.notifyDataSetChanged();

					// Only the color of the slot chosen below the picker changes; other slots keep
					// their values.
					mModel.setFeatureColor(mFeatureType, selectedColorsIndex, color);

					LBXApplication.notificationsCenter.post("LBXBloxUAvatarChanged");
				}
			}
		});

		colorpickerTitle = (TextView) view.findViewById(R.id.colorpicker_title);
		colorpickerBottom = (LinearLayout) view.findViewById(R.id.colorpicker_bottom);

		// One label is made per color slot the type allows. The label text doubles as the slot
		// number, so it must stay a plain integer for the parsing in the click handler.
		for (int i = 0; i < AvatarFeaturesManager.getNumberOfColorsAvaiableForFeatureType(mFeatureType); i++) {
			final TextView numberView = new TextView(getActivity());
			numberView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			numberView.setPadding((int) Utils.convertDpToPixel(20, getActivity()), 0, (int) Utils.convertDpToPixel(20, getActivity()), 0);
			numberView.setTextSize(20);
			numberView.setTextColor(getResources().getColor(R.color.white));
			numberView.setText(String.valueOf(i + 1));
			numberView.setTypeface(Utils.getMisoLight(getActivity()));

			// Slot 0 is selected at first, so only the first label starts fully opaque.
			if (i > 0)
				numberView.setAlpha(0.5f);

			colorpickerBottom.addView(numberView);

			numberView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView clickedNumber = (TextView) v;

					// Example: tapping label "2" parses to 2 and gives slot 1.
					selectedColorsIndex = Integer.parseInt(clickedNumber.getText().toString()) - 1;

					// Disabled/Enabled number views
					for (int i = 0; i < colorpickerBottom.getChildCount(); i++) {
						TextView number = (TextView) colorpickerBottom.getChildAt(i);

						// Each label's number is parsed again to decide whether it is the selected
						// slot.
						if (selectedColorsIndex == Integer.parseInt(number.getText().toString()) - 1) {
							number.setAlpha(1.0f);
						} else {
							number.setAlpha(0.5f);
						}
					}

					colorpickerTitle.setText(AvatarFeaturesManager.getTitleForColorSelection(getActivity(), mFeatureType, selectedColorsIndex));

					// Update colorpicker
					int index = -1;
					// The loop keeps scanning, so a color listed twice in the palette selects its
					// last occurrence. featureColors must hold an entry for every slot shown, or
					// featureColors.get fails.
					for (int i = 0; i < colors.length(); i++) {
						if (colors.getColor(i, 0) == featureColors.get(selectedColorsIndex)) {
							index = i;
						}
					}

					// If the slot's current color is not in the palette, the grid's selection and
					// highlight stay as they were.
					if (index > -1) {
						colorpickerGridview.setSelection(index);
						colorpickerGridview.smoothScrollToPosition(index);
						colorGridViewAdapter.setCurrentSelectedColorIndex(index);
						colorGridViewAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		colorpickerTitle.setTypeface(Utils.getMisoLight(getActivity()));
		// The title starts on slot 0, matching the first label's full opacity.
		colorpickerTitle.setText(AvatarFeaturesManager.getTitleForColorSelection(getActivity(), mFeatureType, selectedColorsIndex));

		colorpicker = (RelativeLayout) view.findViewById(R.id.colorpicker);
		colorpickerBottom.setVisibility(View.INVISIBLE);

		// Start collapsed
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.editor_avatar_colorpicker_start);
		// The start animation puts the picker into its closed position, matching pickerOpened
		// being false.
		colorpicker.startAnimation(animation);
		pickerOpened = false;

		// Open/close colorpicker
		ImageView colorpickerButton = (ImageView) view.findViewById(R.id.colorpicker_button);
		ImageView closeButton = (ImageView) view.findViewById(R.id.btn_close);
		// The two listener instances have no state of their own and share the fragment's
		// pickerOpened, so either button opens or closes the picker.
		colorpickerButton.setOnClickListener(new ToggleColorpickerListener());
		closeButton.setOnClickListener(new ToggleColorpickerListener());

		// Nose and Ear features do not use colorpicker
		if (mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeNose || mFeatureType == AvatarFeaturesManager.LBXFeatureType.FeatureTypeEar) {
			colorpickerButton.setVisibility(View.INVISIBLE);
		} else {
			colorpicker.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Otto delivers every String posted on the bus here, including this fragment's own
	 * "LBXBloxUAvatarChanged", which it ignores. Only the side-change message rebuilds the grid,
	 * so thumbnails are loaded again for the new facing.
	 */
	@Subscribe
	public void getMessage(String message) {
		if (message.equalsIgnoreCase("LBXBloxUAvatarSideChanged")) {
			featuresGalleryAdapter = new EditorAvatarFeaturesSelectionsFragment.FeaturesGalleryAdapter(getActivity());
			gridView.setAdapter(featuresGalleryAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistering here matches the register in onCreateView, so no messages arrive after the
		// grid view is gone.
		LBXApplication.notificationsCenter.unregister(this);
	}

	/**
	 * The adapter keeps no list of its own. getCount and getView read the fragment's current
	 * mFeatures and selection fields, and the click handlers work only with positions.
	 */
	private class FeaturesGalleryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public FeaturesGalleryAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFeatures.size();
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
			View view;
			// Recycled cells are reused. The image and alpha are set on every call, so no old
			// state carries over.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.editor_avatar_feature_item, parent, false);
			} else {
				view = convertView;
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			LBXAvatarFeature feature = mFeatures.get(position);
			// The thumbnail depends on which side the model is facing, which is why a side change
			// rebuilds the adapter.
			imageView.setImageDrawable(Utils.getImageFromAssets(context, feature.getThumb(mModel.getIsFacing())));

			// If this item is selected then let's highlight it
			if (position == selectedFeatureIndex && currentSelectedSectionIndex == selectedSectionIndex) {
				view.setAlpha(1.0f);
			} else {
				view.setAlpha(0.5f);
			}

			return view;
		}
	}

	private class ToggleColorpickerListener implements View.OnClickListener {
		private ToggleColorpickerListener() {

		}

		@Override
		public void onClick(View v) {
			if (pickerOpened) {
				colorpicker.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_avatar_colorpicker_close));
				pickerOpened = false;

				// The slot labels and color grid are hidden 300 ms after the close animation
				// starts. The recheck keeps them visible if the picker was opened again within
				// that time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!pickerOpened) {
							colorpickerBottom.setVisibility(View.INVISIBLE);
							colorpickerGridview.setVisibility(View.INVISIBLE);
						}
					}
				}, 300);

			} else {
				// The views are made visible before the open animation starts, so they appear as
				// the picker slides in.
				colorpickerBottom.setVisibility(View.VISIBLE);
				colorpickerGridview.setVisibility(View.VISIBLE);
				colorpicker.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_avatar_colorpicker_open));

				pickerOpened = true;
			}
		}
	}
}
