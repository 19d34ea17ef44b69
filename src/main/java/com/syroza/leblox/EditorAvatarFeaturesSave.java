/*
 * Collects a name for the avatar, checks it when submit is pressed, and passes an accepted name to
 * the hosting activity through OnFragmentInteractionListener.onSave. onAttach casts the activity
 * to the listener and onDetach clears it, so the listener is set only while the fragment is
 * attached. A name is accepted only if it is 3 to 22 characters long and uses ASCII letters,
 * digits, underscore, hyphen or space; any other name shows the error view.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorAvatarFeaturesSave extends Fragment {
    private OnFragmentInteractionListener mListener;
    private EditText name;
    private TextView error;

    public EditorAvatarFeaturesSave() {
        // Required empty public constructor
    }

    public static EditorAvatarFeaturesSave newInstance() {
        EditorAvatarFeaturesSave fragment = new EditorAvatarFeaturesSave();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_avatar_features_save, container, false);

        name = (EditText) view.findViewById(R.id.name);
        // Expects the layout to give the field a hint, because getHint() is converted to a string
        // directly.
        name.setHint(name.getHint().toString().toUpperCase());
        name.setTypeface(Utils.getMisoLight(getActivity()));

        error = (TextView) view.findViewById(R.id.error);
        error.setTypeface(Utils.getMisoLight(getActivity()));

        ImageView nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
        nextArrow.setVisibility(View.INVISIBLE);

        Button submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setTypeface(Utils.getMiso(getActivity()));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The class is negated, so find() succeeds on the first disallowed character:
                // "Bob!" fails on "!" and "héllo" fails on "é".
                Pattern pattern = Pattern.compile("[^a-z0-9_\\- ]", Pattern.CASE_INSENSITIVE);
                Matcher match = pattern.matcher(name.getText());

                // Both length bounds are inclusive: lengths 3 and 22 pass, while 2 and 23 fail.
                if (name.getText().length() < 3 || name.getText().length() > 22 || match.find()) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    // Clears an error left by an earlier failed attempt before the name is handed
                    // on.
                    error.setVisibility(View.INVISIBLE);
                    mListener.onSave(name.getText().toString());
                }
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host does not implement the listener, and the new
            // exception message names that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onSave(String name);
    }

}
