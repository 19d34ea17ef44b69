/*
 * Only shows the password settings layout; this class attaches no listeners and sends no requests.
 */
package com.syroza.leblox;

import android.os.Bundle;

public class SettingsPasswordActivity extends CommonCustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings_password);
    }
}
