/*
 * Lets the user zoom a chosen picture and preview a square crop of it. onCreate parses the
 * "picture" extra as a URI and loads it into a TouchImageView. The validate button then reads that
 * view's bitmap and current zoom, scales the bitmap and cuts a 160 dp square from its center into
 * final_view. Any failure is printed and leaves the preview as it was.
 */
package com.syroza.leblox;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfilePictureActivity extends CommonCustomActionBarActivity {

   private TouchImageView profilePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);

        TextView pageTitle = (TextView)findViewById(R.id.page_title);
        pageTitle.setTypeface(Utils.getMisoLight(this));
        pageTitle.setText(pageTitle.getText().toString().toUpperCase());
        Button btnValidate = (Button)findViewById(R.id.btn_validate);
        btnValidate.setTypeface(Utils.getMisoLight(this));
        TextView alignPicture = (TextView)findViewById(R.id.align_picture);
        alignPicture.setTypeface(Utils.getMisoLight(this));

        profilePicture = (TouchImageView)findViewById(R.id.picture);
        String pictureStringUri = getIntent().getStringExtra("picture");
        if (pictureStringUri != null) {
            Uri imageUri = Uri.parse(pictureStringUri);
            profilePicture.setImageURI(imageUri);
        }

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The cast assumes the view holds a BitmapDrawable; with no picture the
                    // preview stays unchanged.
                    Bitmap source = ((BitmapDrawable)profilePicture.getDrawable()).getBitmap();
                    // Scale by the current zoom, then crop a centered square
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, (int)(source.getWidth() * profilePicture.getCurrentZoom()), (int)(source.getHeight() * profilePicture.getCurrentZoom()), false);
                    int size = (int) Utils.convertDpToPixel(160, ProfilePictureActivity.this);
                    // Example: a 1000x800 bitmap at zoom 2 becomes 2000x1600; with a 320 px size
                    // the crop starts at (840, 640). The offsets depend only on sizes, so panning
                    // does not move the crop. A scaled bitmap smaller than size makes createBitmap
                    // throw, which is caught below.
                    Bitmap croppedImage = Bitmap.createBitmap(scaledBitmap, scaledBitmap.getWidth()/2 - size/2, scaledBitmap.getHeight()/2 - size/2, size, size);
                    ImageView finalView = (ImageView) findViewById(R.id.final_view);
                    finalView.setImageBitmap(croppedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
