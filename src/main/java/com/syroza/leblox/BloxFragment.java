package com.syroza.leblox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One cell of a blox grid: the fragment_blox layout (blox_title, blox_image).
 */
public class BloxFragment extends Fragment {

    public BloxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blox, container, false);
    }
}
