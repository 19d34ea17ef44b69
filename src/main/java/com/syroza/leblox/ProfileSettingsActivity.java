/*
 * Lets the signed-in user edit the description, location and website on their profile and save
 * them to the server. onCreate fills the three fields from CurrentUser.instance. Any options-menu
 * item posts the current text; a reply without an "error" key is copied into the in-memory user
 * and into the "currentUser" JSON kept in preferences, and then the screen closes. selectImage
 * offers a camera capture or a gallery pick. onActivityResult hands the chosen image's URI to
 * ProfilePictureActivity.
 */
package com.syroza.leblox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileSettingsActivity extends CommonCustomActionBarActivity
{
    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
     * results apart by comparing against them.
     */
    static final int SELECT_FILE = 0;
    static final int REQUEST_CAMERA = 1;
    /**
     * Static, so the capture target outlives this activity instance while the camera app is in
     * front. onActivityResult reads it back when the REQUEST_CAMERA result arrives.
     */
    private static Uri cameraPhotoUri = null;

    private EditText description;
    private EditText location;
    private EditText website;

    /**
     * The dialog maps a tapped row to a constant by its position in values().
     * R.array.profile_edit_picture_items must therefore list its rows in this order and have no
     * more than three of them.
     */
    private enum EditProfilItems
    {
        TAKE_PICTURE,
        FROM_LIBRARY,
        CANCEL
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        TextView editButton = (TextView) findViewById(R.id.edit_button);
        TextView descriptionTitle = (TextView) findViewById(R.id.description_title);
        this.description = (EditText) findViewById(R.id.description);
        TextView locationTitle = (TextView) findViewById(R.id.location_title);
        this.location = (EditText) findViewById(R.id.location);
        TextView webisteTitle = (TextView) findViewById(R.id.website_title);
        this.website = (EditText) findViewById(R.id.website);
        pageTitle.setTypeface(Utils.getMisoLight(this));
        editButton.setTypeface(Utils.getMisoLight(this));
        descriptionTitle.setTypeface(Utils.getMisoLight(this));
        this.description.setTypeface(Utils.getMisoLight(this));
        locationTitle.setTypeface(Utils.getMisoLight(this));
        this.location.setTypeface(Utils.getMisoLight(this));
        webisteTitle.setTypeface(Utils.getMisoLight(this));
        this.website.setTypeface(Utils.getMisoLight(this));
        pageTitle.setText(pageTitle.getText().toString().toUpperCase());
        editButton.setText(editButton.getText().toString().toUpperCase());
        descriptionTitle.setText(descriptionTitle.getText().toString().toUpperCase());
        locationTitle.setText(locationTitle.getText().toString().toUpperCase());
        webisteTitle.setText(webisteTitle.getText().toString().toUpperCase());

        // The fields start from the cached user, not from a server request, so they show what was
        // last saved through this screen or loaded into CurrentUser.
        this.description.setText(CurrentUser.instance.getUser().getDescription());
        this.location.setText(CurrentUser.instance.getUser().getLocation());
        this.website.setText(CurrentUser.instance.getUser().getWebsite());

        this.description.clearFocus();
        this.location.clearFocus();
        this.website.clearFocus();

        // The picture row is drawn at half opacity and disabled, so it takes no clicks. onCreate
        // attaches no listener to it.
        LinearLayout editPicture = (LinearLayout) findViewById(R.id.edit_picture);
        editPicture.setAlpha(0.5f);
        editPicture.setEnabled(false);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the scroll area closes the soft keyboard and drops focus from all three
                // fields. Returning false leaves the event unconsumed, so the ScrollView still
                // scrolls.
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                ProfileSettingsActivity.this.description.clearFocus();
                ProfileSettingsActivity.this.location.clearFocus();
                ProfileSettingsActivity.this.website.clearFocus();
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_settings, menu);
        return true;
    }

    /**
     * Every menu item saves, whatever its id. The three fields are sent as text, and an empty
     * field is sent as an empty string.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        RequestParams params = new RequestParams();
        params.put("description", this.description.getText().toString());
        params.put("location", this.location.getText().toString());
        params.put("website", this.website.getText().toString());
        // The post is asynchronous, so this method returns before onSuccess or onFailure runs on
        // the handler.
        RestClient.getInstance(this).post("/user/infos", params, new JsonHttpResponseHandler()
        {
            @Override public void onStart()
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                progressBar.setVisibility(View.INVISIBLE);
                try
                {
                    // A reply carrying an "error" key only hides the progress bar; nothing local
                    // changes and the screen stays open for another try.
                    if (!response.has("error"))
                    {
                        CurrentUser.instance.getUser().setDescription(description.getText().toString());
                        CurrentUser.instance.getUser().setLocation(location.getText().toString());
                        CurrentUser.instance.getUser().setWebsite(website.getText().toString());

                        // The stored profile JSON is edited field by field, so its other keys keep
                        // their values. If the stored string is empty or not valid JSON, the
                        // constructor throws. The catch below then ends the method with the
                        // in-memory user already updated but the screen still open.
                        JSONObject currentUserObj = new JSONObject(LBXApplication.getInstance().getPreferences().getString("currentUser", ""));
                        currentUserObj.put("description", description.getText().toString());
                        currentUserObj.put("location", location.getText().toString());
                        currentUserObj.put("website", website.getText().toString());
                        LBXApplication.getInstance().getPreferences().put("currentUser", currentUserObj.toString());

                        // finish() is reached only after both the in-memory user and the stored
                        // copy hold the new values.
                        finish();
                    }
                }
                catch (Exception e) {e.printStackTrace();}
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // Returns false whether or not the request has finished.
        return false;
    }

    private void selectImage()
    {
        final String[] items = getResources().getStringArray(R.array.profile_edit_picture_items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_edit_picture);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               if (EditProfilItems.values()[which] == EditProfilItems.TAKE_PICTURE)
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to a fixed path on external storage,
                    // leblox/saved_images/tmp.png, so each capture replaces the file from the one
                    // before. mkdirs creates the folders when they are missing.
                    File file = new File(Environment.getExternalStorageDirectory().toString() + "/leblox");

                    String imageFolderPath = file.toString() + "/saved_images";
                    File imagesFolder = new File(imageFolderPath);
                    imagesFolder.mkdirs();
                    String imageName = "tmp.png";
                    File image = new File(imageFolderPath, imageName);
                    // EXTRA_OUTPUT asks the camera app to write the photo to that file. The result
                    // intent is not read for the camera case; the saved URI is used instead.
                    cameraPhotoUri = Uri.fromFile(image);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
                else if (EditProfilItems.values()[which] == EditProfilItems.FROM_LIBRARY)
                {
                    // Wrapped in a chooser titled "Select file" so the user picks which gallery
                    // app answers. Its reply comes back under SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select file"), SELECT_FILE);
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and so are request codes other than the two
        // above.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_FILE)
            {
                // For a gallery pick the image URI comes from the result intent. For a capture it
                // is the file URI chosen before the camera started.
                Uri selectedImageUri = data.getData();
                Intent intent = new Intent(this, ProfilePictureActivity.class);
                intent.putExtra("picture", selectedImageUri.toString());
                startActivity(intent);
            }
            else if (requestCode == REQUEST_CAMERA)
            {
                Intent intent = new Intent(this, ProfilePictureActivity.class);
                // Both branches pass the URI as a string extra named "picture";
                // ProfilePictureActivity gets no other data.
                intent.putExtra("picture", cameraPhotoUri.toString());
                startActivity(intent);
            }
        }
    }
}
