/*
 * Shows a titled row of color swatches built from the skin_colors array resource, and tapping a
 * swatch writes its color into the model and posts "LBXBloxUAvatarChanged" through the
 * application's notification center. The fragment must be built with newInstance, because onCreate
 * rebuilds the model, feature type and title from the arguments Bundle and onCreateView then reads
 * the title. The feature type crosses the Bundle as its enum ordinal and is turned back into a
 * constant with values().
 */
package com.syroza.leblox;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditorAvatarFeaturesColorPickerFragment extends Fragment {

    private static final String ARG_MODEL = "model";
    private static final String ARG_FEATURE_TYPE = "featureType";

    private AvatarFeaturesManager.LBXFeatureType mFeatureType;
    private String mTitle;
    private LBXBloxUModel mModel;
    private TypedArray skinColors;

    public EditorAvatarFeaturesColorPickerFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the model as a Parcelable and the feature type as its ordinal, so both can be
     * restored when the system recreates the fragment.
     */
    public static EditorAvatarFeaturesColorPickerFragment newInstance(LBXBloxUModel model, AvatarFeaturesManager.LBXFeatureType featureType) {
        EditorAvatarFeaturesColorPickerFragment fragment = new EditorAvatarFeaturesColorPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        args.putInt(ARG_FEATURE_TYPE, featureType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mModel = getArguments().getParcelable(ARG_MODEL);
            // Reverses the ordinal from newInstance: for example, ordinal 2 maps to values()[2],
            // the third declared constant.
            mFeatureType = AvatarFeaturesManager.LBXFeatureType.values()[getArguments().getInt(ARG_FEATURE_TYPE)];
            mTitle = AvatarFeaturesManager.getTitleForFeature(getActivity(), mFeatureType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_avatar_features_color_picker, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(Utils.getMisoLight(getActivity()));
        // mTitle is set only when arguments exist, so this line needs a fragment created through
        // newInstance.
        title.setText(mTitle.toUpperCase());

        LinearLayout colorsContainer = (LinearLayout) view.findViewById(R.id.colors_container);

        // Obtained for each view and recycled at the end, after every color has been read.
        skinColors = getActivity().getResources().obtainTypedArray(R.array.skin_colors);

        // Adds one swatch per array entry in resource order, so an empty array leaves the
        // container with only the title above it.
        for (int i = 0; i < skinColors.length(); i++) {
            FrameLayout colorView = new FrameLayout(getActivity());
            colorView.setLayoutParams(new AbsListView.LayoutParams((int) Utils.convertDpToPixel(30, getActivity()), (int) Utils.convertDpToPixel(30, getActivity())));
            // An entry that does not resolve to a color falls back to 0, which is fully
            // transparent.
            colorView.setBackgroundColor(skinColors.getColor(i, 0));

            colorsContainer.addView(colorView);

            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The color is read back from the swatch's own background rather than from the
                    // loop index, so it still works after the TypedArray is recycled.
                    ColorDrawable background = (ColorDrawable) v.getBackground();

                    mModel.setShapeColor(background.getColor());
                    LBXApplication.notificationsCenter.post("LBXBloxUAvatarChanged");
                }
            });
        }

        // Listeners never touch the array, so recycling here does not affect later clicks.
        skinColors.recycle();

        return view;
    }
}
