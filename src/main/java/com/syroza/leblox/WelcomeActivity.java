/*
 * Shows the welcome screen with a title and two buttons that start the login and registration
 * activities. The activity stays open under them, subscribed to the application's Otto bus from
 * onCreate until onDestroy, and finishes itself when the login-finished message arrives.
 */
package com.syroza.leblox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

/**
 * Choice between logging in and registering. Closes once either screen posts "LBXLoginFinished".
 */
public class WelcomeActivity extends CommonCustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        TextView title = (TextView) findViewById(R.id.page_title);
        title.setTypeface(Utils.getMisoLight(this));
        // The title is the layout's text upper-cased with the device's default locale.
        title.setText(title.getText().toString().toUpperCase());

        Button login = (Button) findViewById(R.id.login);
        login.setTypeface(Utils.getMiso(this));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });

        Button register = (Button) findViewById(R.id.register);
        register.setTypeface(Utils.getMiso(this));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, RegisterActivity.class));
            }
        });

        // Registration comes after the views are set up, and must be matched by the unregister in
        // onDestroy, or the bus would keep a reference to this activity after it is destroyed.
        LBXApplication.notificationsCenter.register(this);
    }

    @Override
    protected void onDestroy() {
        LBXApplication.notificationsCenter.unregister(this);
        super.onDestroy();
    }

    /**
     * Otto routes every String posted on the bus to this method; any text other than
     * "LBXLoginFinished" is ignored.
     */
    @Subscribe
    public void getMessage(String message) {
        if ("LBXLoginFinished".equals(message)) {
            finish();
        }
    }
}
