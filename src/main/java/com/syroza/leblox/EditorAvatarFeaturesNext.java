/*
 * Final page of the avatar features editor, which shows styled text and a next button. Pressing
 * the button unregisters the hosting activity from the notification center and opens
 * EditorAvatar3dActivity with the model. The model reaches this fragment only through the
 * newInstance arguments.
 */
package com.syroza.leblox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class EditorAvatarFeaturesNext extends Fragment {
    private static final String ARG_MODEL = "model";
    private LBXBloxUModel mModel;


    public EditorAvatarFeaturesNext() {
        // Required empty public constructor
    }

    public static EditorAvatarFeaturesNext newInstance(LBXBloxUModel model) {
        EditorAvatarFeaturesNext fragment = new EditorAvatarFeaturesNext();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mModel = getArguments().getParcelable(ARG_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_avatar_features_next, container, false);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setTypeface(Utils.getMisoLight(getActivity()));

        Button nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setTypeface(Utils.getMiso(getActivity()));

        ImageView nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
        // The arrow stays in the layout but is hidden, so it still takes up its space.
        nextArrow.setVisibility(View.INVISIBLE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the 3D editor starts, so the activity being left is no longer
                // registered with the notification center; this activity is not finished here.
                LBXApplication.notificationsCenter.unregister(getActivity());

                Intent editor = new Intent(getActivity(), EditorAvatar3dActivity.class);
                // Uses the same "model" key as the arguments Bundle; if the fragment was created
                // without arguments, the extra is null.
                editor.putExtra("model", mModel);
                startActivity(editor);
            }
        });

        return view;
    }
}
