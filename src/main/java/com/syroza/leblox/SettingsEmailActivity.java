/*
 * Lets the user change their email, starting from the current user's address. On submit the
 * keyboard is hidden and one of three cases runs: an address equal to the current one, ignoring
 * case, just closes the screen; an empty or malformed address turns the text and hint red and
 * sends nothing; any other address is posted to /user/infos. A reply without an "error" key
 * updates the in-memory user and the JSON saved under "currentUser" in preferences, then closes
 * the screen with a toast. A reply carrying "error", or a failed request, shows the error view
 * instead.
 */
package com.syroza.leblox;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingsEmailActivity extends CommonCustomActionBarActivity {

    protected EditText email;
    protected TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_email);

        TextView title = (TextView)findViewById(R.id.page_title);
        // font
        title.setTypeface(Utils.getMisoLight(this));
        // uppercase
        title.setText(title.getText().toString().toUpperCase());

        email = (EditText)findViewById(R.id.email);
        email.setHint(email.getHint().toString().toUpperCase());

        email.setTypeface(Utils.getMisoLight(this));

        // Prefilled with the current address, which is what the submit check compares against.
        email.setText(CurrentUser.instance.getUser().getEmail());

        email.requestFocus();
        // The keyboard is forced visible only when the field actually takes focus.
        if (email.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        error = (TextView) findViewById(R.id.error_view);
        error.setTypeface(Utils.getMiso(this));

        // button
        Button submit = (Button)findViewById(R.id.submit);
        submit.setTypeface(Utils.getMiso(this));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

                // hit web service
                if (   email.getText().toString().equalsIgnoreCase(CurrentUser.instance.getUser().getEmail()) ) {
                    SettingsEmailActivity.this.finish();
                } else if (   email.getText().toString().length() == 0
                           || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {

                    // we make the text red


                    email.setTextColor(getResources().getColor(R.color.red));
                    email.setHintTextColor(getResources().getColor(R.color.red));
                } else {
                    // back to normal color
                    email.setTextColor(getResources().getColor(R.color.darkGray));
                    email.setHintTextColor(getResources().getColor(R.color.darkGray));

                    // Hides any server error left from an earlier attempt before the new request.
                    error.setVisibility(View.INVISIBLE);

                    // we save the user infos
                    RequestParams params = new RequestParams();

                    // Only the email is sent; no other user fields go with it.
                    params.put("email", email.getText().toString());

                    RestClient
                            .getInstance(SettingsEmailActivity.this)
                            .post("/user/infos", params,
                                    new JsonHttpResponseHandler() {

                                        @Override
                                        public void onStart() {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                            progressBar.setVisibility(View.INVISIBLE);

                                            try {
                                                // The server can reject the change with an "error"
                                                // key even on a success status.
                                                if (!response.has("error")) {
                                                    // The in-memory user is updated first. If the stored
                                                    // JSON then fails to parse, the catch below only
                                                    // prints it: the in-memory email stays changed and
                                                    // the screen stays open.
                                                    CurrentUser.instance.getUser().setEmail(email.getText().toString());

                                                    // we modify the current user locally
                                                    JSONObject jsonUser = new JSONObject(LBXApplication.getInstance().getPreferences().getString("currentUser", ""));
                                                    Log.d("old user edited", String.valueOf(jsonUser));
                                                    // Only the email key of the stored user JSON is
                                                    // replaced, and the JSON is then saved back under
                                                    // "currentUser".
                                                    jsonUser.put("email", email.getText().toString());
                                                    LBXApplication.getInstance().getPreferences().put("currentUser", jsonUser.toString());

                                                    // finish
                                                    SettingsEmailActivity.this.finish();
                                                    // success
                                                    Context context = getApplicationContext();
                                                    // The toast uses the application context, because
                                                    // the activity has already been asked to finish.
                                                    CharSequence text = getResources().getString(R.string.toast_edit_email);
                                                    int duration = Toast.LENGTH_SHORT;

                                                    Toast toast = Toast.makeText(context, text, duration);
                                                    toast.show();

                                                } else {
                                                    error.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                            progressBar.setVisibility(View.INVISIBLE);
                                            // Any failed request shows the same error view as a
                                            // reply carrying "error".
                                            error.setVisibility(View.VISIBLE);
                                        }
                                    });
                }
            }
        });
    }
}
