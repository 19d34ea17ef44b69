/*
 * Displays one background thumbnail and, when tapped, passes the matching full picture to the host
 * activity. Both byte arrays travel in the arguments bundle set by newInstance, so they are still
 * there when the framework recreates the fragment. The host activity must implement
 * OnFragmentInteractionListener, since the click handler casts it.
 */
package com.syroza.leblox;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One background choice of PublishActivity: shows the thumb and hands the full picture to the
 * activity when tapped.
 */
public class PublishBackgroundFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and the reads in onCreateView and the click handler.
     */
    private static final String ARG_THUMB = "thumb";
    private static final String ARG_PICTURE = "picture";

    public interface OnFragmentInteractionListener {
        void onBackgroundSelection(byte[] picture);
    }

    /**
     * The arrays go into arguments rather than fields because the framework restores arguments
     * when it recreates the fragment with the empty constructor.
     */
    public static PublishBackgroundFragment newInstance(byte[] thumb, byte[] picture) {
        PublishBackgroundFragment fragment = new PublishBackgroundFragment();
        Bundle args = new Bundle();
        args.putByteArray(ARG_THUMB, thumb);
        args.putByteArray(ARG_PICTURE, picture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_background, container, false);
        ImageView thumbView = (ImageView) view.findViewById(R.id.thumb);
        byte[] thumb = getArguments().getByteArray(ARG_THUMB);
        // Without a thumb the view stays empty but still takes clicks; bytes that cannot be
        // decoded give a null bitmap and also leave it blank.
        if (thumb != null) {
            thumbView.setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        }
        // The picture is read from the arguments at click time, so a null picture argument reaches
        // the listener as null.
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnFragmentInteractionListener) getActivity()).onBackgroundSelection(getArguments().getByteArray(ARG_PICTURE));
            }
        });
        return view;
    }
}
