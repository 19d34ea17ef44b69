/*
 * Shows the result of an avatar save: it loads the blox returned by getLastBlox from the local
 * database, displays its name and stored picture in the app's font, and on submit opens
 * BloxActivity for that blox.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EditorAvatarComplete extends Activity {

    private BloxModel blox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_avatar_complete);

        BloxDatabaseManager db = new BloxDatabaseManager(this);
        // The database helper is closed right after the read; only the returned blox is used
        // afterwards.
        blox = db.getLastBlox();

        db.close();

        TextView bloxName = (TextView) findViewById(R.id.blox_name);
        bloxName.setTypeface(Utils.getMiso(this));
        bloxName.setText(blox.getName());

        TextView thanks = (TextView) findViewById(R.id.thanks);
        thanks.setText(thanks.getText().toString().toUpperCase());
        thanks.setTypeface(Utils.getMiso(this));

        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setText(confirm.getText().toString().toUpperCase());
        confirm.setTypeface(Utils.getMiso(this));

        TextView confirmText = (TextView) findViewById(R.id.confirm_text);
        confirmText.setTypeface(Utils.getMiso(this));

        ImageView preview = (ImageView) findViewById(R.id.preview);
        // getPictureData must be non-null here, because ByteArrayInputStream fails on a null
        // array; bytes that do not decode leave the preview with a null bitmap.
        InputStream inputStream = new ByteArrayInputStream(blox.getPictureData());
        Bitmap bitmap  = BitmapFactory.decodeStream(inputStream);
        preview.setImageBitmap(bitmap);

        Button submit = (Button) findViewById(R.id.submit);
        submit.setTypeface(Utils.getMiso(this));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EditorAvatarComplete.this, BloxActivity.class);
                // Passes the blox ID and the needToBackProfileOnBack flag to BloxActivity.
                i.putExtra("bloxID", blox.getBloxId());
                i.putExtra("needToBackProfileOnBack", true);
                // CLEAR_TASK with NEW_TASK empties the stack, so back from BloxActivity cannot
                // return to the editor; NO_HISTORY keeps BloxActivity itself off the stack once
                // left.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Empty body, so the back key does not leave this screen; only the submit button moves on.
     */
    @Override
    public void onBackPressed() {

    }
}
