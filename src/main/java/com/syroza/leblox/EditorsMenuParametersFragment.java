/*
 * Shows two editor settings stored in the shared LBXPreferences and reports each user change to
 * the host activity. The activity becomes the listener in onAttach and is cleared in onDetach, so
 * the widget callbacks assume the fragment is still attached when they fire. Both controls start
 * from the stored value, so reopening the menu shows what was last saved.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Editor settings: expert mode ("mode" preference) and touch sensitivity ("sensitivity", 1 to
 * 10). Each change is stored first, then the editor re-reads it.
 */
public class EditorsMenuParametersFragment extends Fragment {
    /**
     * The host activity, set in onAttach and null after onDetach; both widget listeners call it
     * directly.
     */
    private OnFragmentInteractionListener mListener;

    public EditorsMenuParametersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editors_menu_parameters, container, false);
        // Final so the two anonymous listeners can use the same preferences object.
        final LBXPreferences preferences = LBXApplication.getInstance().getPreferences();

        CheckBox mode = (CheckBox) view.findViewById(R.id.mode);
        mode.setTypeface(Utils.getMisoLight(getActivity()));
        // A key that was never stored reads as false, so the box starts unchecked.
        mode.setChecked(preferences.getBoolean("mode", false));
        mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The write comes before the callback; put uses apply, which updates the in-memory
                // value at once, so a read inside onSelectionMode sees the new state.
                preferences.put("mode", isChecked);
                mListener.onSelectionMode();
            }
        });

        // The bar runs from 0 to 9 for sensitivities 1 to 10.
        SeekBar sensitivity = (SeekBar) view.findViewById(R.id.sensitivity);
        // Example: a stored 7 puts the thumb at 6; with nothing stored the default 5 puts it at 4.
        sensitivity.setProgress(preferences.getInt("sensitivity", 5) - 1);
        sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the finger lifts, so a drag writes once; progress 0 stores 1 and
                // progress 9 stores 10.
                preferences.put("sensitivity", seekBar.getProgress() + 1);
                mListener.onSensitivityChange();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the interface.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each callback runs after the matching preference has been written.
     */
    public interface OnFragmentInteractionListener {
        void onSelectionMode();

        void onSensitivityChange();
    }
}
