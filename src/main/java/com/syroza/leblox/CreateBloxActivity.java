/*
 * Start screen for creating a blox, offering two buttons that each open another activity:
 * freestyle opens CreateFromPrefabActivity and avatar opens EditorAvatarSexeActivity. It inherits
 * the custom action bar from CommonCustomActionBarActivity and only sets typefaces from Utils on
 * its title and buttons.
 */
package com.syroza.leblox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CreateBloxActivity extends CommonCustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets up the custom action bar and progress bar before this layout is
        // inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_blox);

        TextView title = (TextView)findViewById(R.id.title);
        title.setTypeface(Utils.getMisoLight(this));
        // The title is upper-cased at runtime using the default locale, so the layout can keep its
        // text in normal case.
        title.setText(title.getText().toString().toUpperCase());

        Button freestyleBtn = (Button)findViewById(R.id.freestyle);
        freestyleBtn.setTypeface(Utils.getMiso(this));
        freestyleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so the next screen starts without any blox data.
                Intent intent = new Intent(CreateBloxActivity.this, CreateFromPrefabActivity.class);
                startActivity(intent);
            }
        });

        Button avatarBtn = (Button)findViewById(R.id.avatar);
        avatarBtn.setTypeface(Utils.getMiso(this));
        avatarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateBloxActivity.this, EditorAvatarSexeActivity.class);
                startActivity(intent);
            }
        });
    }

}
