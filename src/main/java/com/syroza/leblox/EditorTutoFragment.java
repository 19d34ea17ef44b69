package com.syroza.leblox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the freestyle tutorial: the drawable named by the "image" argument ("basic_3").
 */
public class EditorTutoFragment extends Fragment {

    public EditorTutoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = (ImageView) inflater.inflate(R.layout.fragment_editor_tuto, container, false);
        String name = getArguments().getString("image");
        image.setImageResource(getResources().getIdentifier(name, "drawable", getActivity().getPackageName()));
        return image;
    }
}
