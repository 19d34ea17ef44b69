/*
 * Publishes a locally stored blox. onCreate loads the blox by the "bloxID" intent extra and shows
 * its picture over a background picked from thumbnail fragments. Submit first posts the name,
 * hashtags and data to "/blox". The reply gives the blox its server id. Then generateFinalImage
 * merges the background and blox pictures into one PNG, which is uploaded to "/blox/<id>/upload".
 * The create reply is kept in created, so a later tap after a failed upload skips the create step.
 * Once the upload succeeds, the updated blox is posted to LBXApplication.notificationsCenter and a
 * dialog closes the screen.
 */
package com.syroza.leblox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishActivity extends CommonCustomActionBarActivity implements PublishBackgroundFragment.OnFragmentInteractionListener
{
    private EditText titleInput;
    private EditText hashtagsInput;
    /**
     * Loaded from GeneralDatabaseManager in database order. onCreate reads element 0, so the table
     * must hold at least one background.
     */
    private ArrayList<BackgroundModel> backgrounds;
    /**
     * Read by almost every step that follows: title, picture, request data, and the fields set
     * from the server replies.
     */
    private BloxModel blox;
    /**
     * The server's reply to the request that created the blox, kept so that a new tap after a
     * failed upload only uploads again.
     */
    private JSONObject created;

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // A blox is looked up only for an extra of 0 or more. Later steps in onCreate call into
        // this.blox, so the intent must name a blox the database can return.
        if (getIntent().hasExtra("bloxID"))
        {
            long bloxID = getIntent().getLongExtra("bloxID", -1);
            if (bloxID > -1)
            {
                BloxDatabaseManager db = new BloxDatabaseManager(this);
                this.blox = db.getBloxByID(bloxID);
                db.close();
            }
        }

        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setTypeface(Utils.getMisoLight(this));
        pageTitle.setText(pageTitle.getText().toString().toUpperCase());

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(Utils.getMisoLight(this));
        title.setText(title.getText().toString().toUpperCase());

        this.titleInput = (EditText) findViewById(R.id.title_input);
        this.titleInput.setText(this.blox.getName());
        this.titleInput.setTypeface(Utils.getMiso(this));

        TextView hashtags = (TextView) findViewById(R.id.hashtags);
        hashtags.setTypeface(Utils.getMisoLight(this));
        hashtags.setText(hashtags.getText().toString().toUpperCase());

        this.hashtagsInput = (EditText) findViewById(R.id.hashtags_input);
        this.hashtagsInput.setTypeface(Utils.getMisoLight(this));

        ImageView bloxPicture = (ImageView) findViewById(R.id.blox_image);

        // getPictureData holds encoded image bytes, which BitmapFactory decodes into the preview.
        // generateFinalImage later reads this same bitmap back from the view.
        InputStream inputStream = new ByteArrayInputStream(this.blox.getPictureData());
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        bloxPicture.setImageBitmap(bitmap);

        // The database helper is closed straight after the read; the list is kept in memory for
        // the life of the activity.
        GeneralDatabaseManager db = new GeneralDatabaseManager(this);
        this.backgrounds = db.getBackgrounds();
        db.close();

        // Adds one thumbnail fragment per background, in database order. Selecting one calls
        // onBackgroundSelection. A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
        for (int i = 0; i < this.backgrounds.size(); ++i)
        {
            BackgroundModel background = this.backgrounds.get(i);
            PublishBackgroundFragment fragment = PublishBackgroundFragment.newInstance(background.getThumb(), background.getPicture());
            getFragmentManager().beginTransaction().add(R.id.backgrounds_container, fragment).commit();
        }

        // The first background is always shown when onCreate runs, also after recreation, so a
        // thumbnail picked earlier is not restored.
        this.setImageBackground(this.backgrounds.get(0).getPicture());

        final Button submit = (Button) findViewById(R.id.submit);
        submit.setTypeface(Utils.getMiso(this));
        submit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabled at once so repeated taps cannot start parallel requests. Each path that
                // ends in failure, and the empty-title path, enables it again.
                submit.setEnabled(false);
                if (!PublishActivity.this.titleInput.getText().toString().isEmpty())
                {
                    RequestParams params = new RequestParams();
                    // The EditText contents are put as they are, not converted to a String as in
                    // the title check above.
                    params.put("name", PublishActivity.this.titleInput.getText());
                    params.put("hashtags", PublishActivity.this.hashtagsInput.getText());
                    params.put("data", PublishActivity.this.blox.getData());
                    // Handles the create reply. It is also called by hand on a retry, so all of
                    // its work must hold up when run a second time with the same response.
                    JsonHttpResponseHandler create = new JsonHttpResponseHandler()
                    {
                        @Override
                        public void onStart()
                        {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                        {
                            // Stored before the fields are read, so even if parsing below throws,
                            // a later tap reuses this reply instead of creating the blox again.
                            PublishActivity.this.created = response;
                            try
                            {
                                // "pid" becomes the blox id used in the upload path, and
                                // "printable" comes from the server. The name and hashtags are
                                // copied from the inputs as they read now.
                                PublishActivity.this.blox.setId(response.getString("pid"));
                                PublishActivity.this.blox.setPrintable(response.getBoolean("printable"));
                                PublishActivity.this.blox.setName(PublishActivity.this.titleInput.getText().toString());
                                PublishActivity.this.blox.setHashtags(PublishActivity.this.hashtagsInput.getText().toString());
                                PublishActivity.this.blox.setIsLocal(false);

                                FileOutputStream out = null;
                                // Built from the two image views as they are shown at this moment,
                                // so the background the user last picked is the one uploaded.
                                Bitmap finalBitmap = PublishActivity.this.generateFinalImage();
                                try {
                                    // Written to the app's external files directory under a fixed
                                    // name, so each publish overwrites the previous file before
                                    // the upload sends it as image/png.
                                    File outFile = new File(PublishActivity.this.getExternalFilesDir(null), "image.png");
                                    out = new FileOutputStream(outFile);
                                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    RequestParams params = new RequestParams();
                                    params.put("file", outFile, "image/png");
                                    // The upload URL embeds the id just set from "pid", for
                                    // example "/blox/42/upload" when pid is "42".
                                    RestClient.getInstance(PublishActivity.this).post("/blox/" + PublishActivity.this.blox.getId() + "/upload", params, new JsonHttpResponseHandler()
                                    {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                                        {
                                            progressBar.setVisibility(View.INVISIBLE);

                                            try
                                            {
                                                // The server image URL replaces the local data; data
                                                // is set to an empty string once the picture is
                                                // online. If "imgURL" is missing, the exception is
                                                // printed and the steps below still run.
                                                PublishActivity.this.blox.setImgUrl(response.getString("imgURL"));
                                                PublishActivity.this.blox.setData("");
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            // Other parts of the app receive the updated blox
                                            // through the notifications center before the success
                                            // dialog appears.
                                            LBXApplication.notificationsCenter.post(PublishActivity.this.blox);

                                            // The screen closes only when the user taps OK, so the
                                            // success message cannot be skipped unseen.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this);
                                            builder.setMessage(R.string.publish_success_message);
                                            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    PublishActivity.this.finish();
                                                }
                                            });
                                            builder.show();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                                        {
                                            progressBar.setVisibility(View.INVISIBLE);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this);
                                            builder.setMessage(R.string.publish_error_message);
                                            builder.setNeutralButton(R.string.ok, null);
                                            builder.show();

                                            // Only the upload failed, and created is still set, so
                                            // the next tap skips "/blox" and retries the upload
                                            // alone.
                                            submit.setEnabled(true);
                                        }
                                    });
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // No picture could be written: nothing is uploaded, so this
                                    // ends as a failed request, and submit can be tapped again.
                                    onFailure(statusCode, headers, e, (JSONObject) null);
                                }
                                finally
                                {
                                    try
                                    {
                                        if (out != null)
                                            out.close();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            catch (Exception e) {e.printStackTrace();}
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                        {
                            progressBar.setVisibility(View.INVISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this);
                            builder.setMessage(R.string.publish_error_message);
                            builder.setNeutralButton(R.string.ok, null);
                            builder.show();

                            submit.setEnabled(true);
                        }
                    };
                    // A blox created by an earlier tap whose upload failed is not created again:
                    // its reply is handled once more, which sends the picture only.
                    if (PublishActivity.this.created == null)
                    {
                        RestClient.getInstance(PublishActivity.this).post("/blox", params, create);
                    }
                    else
                    {
                        // Replays the create steps without a network call: onStart shows the
                        // progress bar, and onSuccess runs with the stored reply, which
                        // regenerates the image and uploads it again. Status 200 and null headers
                        // are placeholders that onSuccess does not read.
                        create.onStart();
                        create.onSuccess(200, null, PublishActivity.this.created);
                    }
                }
                else
                {
                    // Nothing is sent without a title, so the button stays usable
                    submit.setEnabled(true);
                }

            }
        });


    }

    /**
     * Shows the given encoded image as the background, or clears the view when picture is null.
     * Bytes BitmapFactory cannot decode give a null bitmap and clear the view as well.
     */
    private void setImageBackground (byte[] picture)
    {
        ImageView backgroundImageView = (ImageView) findViewById(R.id.background);

        if (picture != null)
        {
            InputStream inputStream = new ByteArrayInputStream(picture);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            backgroundImageView.setImageBitmap(bitmap);
        }
        else
        {
            backgroundImageView.setImageBitmap(null);
        }
    }

    /**
     * Callback for PublishBackgroundFragment. Each thumbnail fragment passes its full picture
     * bytes here when it is selected.
     */
    public void onBackgroundSelection (byte[] picture)
    {
        this.setImageBackground(picture);
    }

    /**
     * Composes the published image from what the two image views currently show, with the
     * background underneath and the blox on top.
     */
    private Bitmap generateFinalImage()
    {
        ImageView backgroundImageView = (ImageView) findViewById(R.id.background);
        ImageView bloxImageView = (ImageView) findViewById(R.id.blox_image);
        BitmapDrawable backgroundBitmapDrawable = (BitmapDrawable) backgroundImageView.getDrawable();
        BitmapDrawable bloxBitmapDrawable = (BitmapDrawable) bloxImageView.getDrawable();
        Bitmap backgroundBitmap = backgroundBitmapDrawable.getBitmap();
        Bitmap bloxBitmap = bloxBitmapDrawable.getBitmap();
        // The output takes the blox bitmap's size and config. For example, a 400x300 blox drawn
        // over a 1080x1080 background gives a 400x300 image that shows only the background's
        // top-left 400x300 region.
        Bitmap bmOverlay = Bitmap.createBitmap(bloxBitmap.getWidth(), bloxBitmap.getHeight(), bloxBitmap.getConfig());
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmOverlay);
        // Both bitmaps are drawn unscaled at the origin with an identity Matrix. When the
        // background view holds no bitmap, the canvas is filled white first, so the result is
        // never transparent underneath.
        if (backgroundBitmap != null)
            canvas.drawBitmap(backgroundBitmap, new Matrix(), null);
        else
            canvas.drawColor(this.getResources().getColor(R.color.white));
        canvas.drawBitmap(bloxBitmap, new Matrix(), null);
        return (bmOverlay);
    }

}
