/*
 * Picks its mode from the launching intent. A "bloxID" extra loads the local blox in onResume and
 * sends edit and publish to their screens. Otherwise a BloxModel built from the "id" extra fetches
 * its data and calls back onGetBloxData, which fills the title and picture and enables reporting.
 * Both paths share the blox field, and the report button passes it on. onBackPressed can route to
 * home or to the profile with the back stack cleared, as the intent asks.
 */
package com.syroza.leblox;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one blox: a local one ("bloxID", from the local database), which can be edited and
 * published, or a published one ("id", its data fetched from the server), which can be reported.
 */
public class BloxActivity extends CommonCustomActionBarActivity implements BloxModel.BloxModelInterface {
    private BloxModel blox;
    /**
     * Stays -1 in the published mode, and onResume uses that to skip the local database.
     */
    private long bloxID = -1;
    private Button report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blox);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(Utils.getMisoLight(this));

        Button edit = (Button) findViewById(R.id.edit);
        Button publish = (Button) findViewById(R.id.publish);
        report = (Button) findViewById(R.id.report);

        if (getIntent().hasExtra("bloxID")) {
            // Read with -1 as fallback, which onResume then treats like the published mode.
            bloxID = getIntent().getLongExtra("bloxID", -1);
            report.setVisibility(View.GONE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BloxActivity.this, EditorFreestyleActivity.class);
                    intent.putExtra("bloxID", bloxID);
                    startActivity(intent);
                }
            });
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BloxActivity.this, PublishActivity.class);
                    intent.putExtra("bloxID", bloxID);
                    startActivity(intent);
                }
            });
        } else {
            edit.setVisibility(View.GONE);
            publish.setVisibility(View.GONE);
            // Reporting needs the blox, so it waits for the data.
            report.setEnabled(false);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BloxActivity.this, ReportBloxActivity.class);
                    // Sends whatever the blox field holds at click time, which is the instance
                    // whose fetch enabled this button.
                    intent.putExtra("blox", blox);
                    startActivity(intent);
                }
            });
            blox = new BloxModel();
            blox.setId(getIntent().getStringExtra("id"));
            // The optional "user" extra only sets the title until onGetBloxData replaces it with
            // the blox name.
            UserModel user = getIntent().getParcelableExtra("user");
            if (user != null) {
                title.setText(user.getName());
            }
            // This activity is passed as the BloxModelInterface callback that receives
            // onGetBloxData.
            blox.getBloxData(this, progressBar, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The blox saved by the editor is the one shown here, so CreateFromPrefabActivity must not
        // open it again. Reloaded each time, as the editor may have changed it.
        LBXApplication.getInstance().getPreferences().remove("savedBloxID");
        // Only the local mode reads the database, which is opened and closed around that one
        // lookup.
        if (bloxID > -1) {
            BloxDatabaseManager db = new BloxDatabaseManager(this);
            blox = db.getBloxByID(bloxID);
            db.close();
            ((TextView) findViewById(R.id.title)).setText(blox.getName());
            byte[] picture = blox.getPictureData();
            // A missing or empty picture leaves the image view as the layout sets it.
            if (picture != null && picture.length > 0) {
                ((ImageView) findViewById(R.id.picture)).setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            }
        }
    }

    @Override
    public void onGetBloxData() {
        ((TextView) findViewById(R.id.title)).setText(blox.getName());
        // With a null URL the picture stays empty. Otherwise ImageLoader fills the view when the
        // image arrives.
        if (blox.getImgURL() != null) {
            ImageLoader.getInstance().displayImage(blox.getImgURL(), (ImageView) findViewById(R.id.picture));
        }
        // The report button was disabled in onCreate and becomes usable only from here.
        report.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Home wins over profile when both flags are set. Each route clears the activities above
        // its target and finishes this one.
        if (getIntent().getBooleanExtra("needToBackHomeOnBack", false)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (getIntent().getBooleanExtra("needToBackProfileOnBack", false)) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("showToolbar", true);
            // The flag is handed on to the profile screen; "id" is added only when a user is
            // logged in.
            intent.putExtra("needToBackHomeOnBack", true);
            if (CurrentUser.instance.isLogged()) {
                intent.putExtra("id", CurrentUser.instance.getUser().getId());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
