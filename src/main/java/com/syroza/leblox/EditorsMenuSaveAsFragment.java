/*
 * Shows a name field and a submit button, both in the app's fonts, and sends the trimmed name to
 * the host activity. The activity is the listener from onAttach until onDetach, so a click is only
 * handled while the fragment is attached.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for the name of the copy, then hands it to didSaveAs. An empty name does nothing.
 */
public class EditorsMenuSaveAsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public EditorsMenuSaveAsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editors_menu_save_as, container, false);
        final EditText name = (EditText) view.findViewById(R.id.name);
        name.setTypeface(Utils.getMisoLight(getActivity()));
        Button submit = (Button) view.findViewById(R.id.submit);
        submit.setTypeface(Utils.getMiso(getActivity()));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means "  copy 2 " is sent as "copy 2", and a field of only spaces
                // becomes "" and is ignored.
                String text = name.getText().toString().trim();
                if (text.length() > 0) {
                    mListener.didSaveAs(text);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the interface, or this cast throws ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void didSaveAs(String name);
    }
}
