/*
 * The host activity must implement OnFragmentInteractionListener, because onAttach casts it. Save
 * and exit go to that listener, while save as and settings replace this menu in its container. The
 * canBeSave flag outlives the view: onNeedsToSave stores it even while no view exists, and
 * onCreateView applies it to the new button.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Right drawer menu of the freestyle editor: save, save as, settings and exit. Save is enabled
 * only while the blox can be saved ("canBeSave", then onNeedsToSave). Save as and settings open
 * their fragment in the same container, on the back stack.
 */
public class EditorsMenuFragment extends Fragment {
    /**
     * Each tag names both the fragment and its back-stack entry, so either can be found by the
     * same string.
     */
    public static String FRAGMENT_SAVE_AS = "editor_menu_save_as";
    public static String FRAGMENT_SETTINGS = "editor_menu_settings";

    private OnFragmentInteractionListener mListener;
    private Button save;
    private boolean canBeSave;

    public EditorsMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments; a missing "canBeSave" key reads as false, which leaves
        // save disabled.
        canBeSave = getArguments().getBoolean("canBeSave");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editors_menu, container, false);

        save = (Button) view.findViewById(R.id.save);
        save.setEnabled(canBeSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSave();
            }
        });
        view.findViewById(R.id.save_as).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new EditorsMenuSaveAsFragment(), FRAGMENT_SAVE_AS);
            }
        });
        view.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new EditorsMenuParametersFragment(), FRAGMENT_SETTINGS);
            }
        });
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onExit();
            }
        });
        // The same typeface goes on all four buttons. getActivity is available here because
        // onAttach runs before onCreateView.
        for (int id : new int[] {R.id.save, R.id.save_as, R.id.settings, R.id.exit}) {
            ((Button) view.findViewById(id)).setTypeface(Utils.getMiso(getActivity()));
        }
        return view;
    }

    /**
     * getId is this menu's own container, so the new page takes its place. The back-stack entry
     * lets Back bring the menu back.
     */
    private void open(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction()
                .replace(getId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the button gone, onNeedsToSave only records the flag until onCreateView builds a
        // new button from it.
        save = null;
    }

    /**
     * Called by the editor when the blox changes or has been saved.
     */
    public void onNeedsToSave(boolean canBeSave) {
        this.canBeSave = canBeSave;
        if (save != null) save.setEnabled(canBeSave);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onSave();

        void onExit();
    }
}
