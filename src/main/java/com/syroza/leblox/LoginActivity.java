/*
 * Runs the login screen: it styles the form, then on submit hides the keyboard and posts the
 * entered login and pass to "/login" through the shared RestClient. The JSON handler drives the
 * screen state. onStart resets the error display and shows the inherited progressBar. On a reply
 * without an "error" key, onSuccess logs the user in, announces "LBXLoginFinished", closes the
 * screen and shows a toast. On a reply with "error", or on a transport failure, it shows the error
 * view instead.
 */
package com.syroza.leblox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends CommonCustomActionBarActivity {

    /**
     * Kept as fields so the request callbacks, which run after onCreate returns, can read and
     * recolor them.
     */
    private EditText username;
    private EditText password;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView title = (TextView) findViewById(R.id.page_title);
        title.setTypeface(Utils.getMisoLight(this));
        // The title text from the layout is upper-cased at runtime. The same is done for the input
        // hints below.
        title.setText(title.getText().toString().toUpperCase());

        username = (EditText) findViewById(R.id.username);
        // getHint() returns null when the layout defines no hint, and toString() on null would
        // throw here, so both inputs need a hint in the layout.
        username.setHint(username.getHint().toString().toUpperCase());
        username.setTypeface(Utils.getMisoLight(this));

        password = (EditText) findViewById(R.id.password);
        password.setTypeface(Utils.getMisoLight(this));
        password.setHint(password.getHint().toString().toUpperCase());

        TextView rememberView = (TextView) findViewById(R.id.remember_text);
        rememberView.setTypeface(Utils.getMiso(this));

        errorView = (TextView) findViewById(R.id.error_view);
        errorView.setTypeface(Utils.getMiso(this));
        // INVISIBLE, not GONE, keeps the error view's space in the layout, so the form does not
        // shift when the error appears.
        errorView.setVisibility(View.INVISIBLE);

        Button submit = (Button) findViewById(R.id.submit);
        submit.setTypeface(Utils.getMiso(this));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Any view in the window supplies the token. The keyboard is hidden before the
                // request so the progress bar and error view are not covered.
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

                RequestParams params = new RequestParams();
                params.put("login", username.getText().toString());
                params.put("pass", password.getText().toString());
                RestClient.getInstance(LoginActivity.this).post("/login", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // Clears the state left by an earlier failed attempt: hides the error,
                        // turns both fields back from red to dark gray, and shows the spinner.
                        errorView.setVisibility(View.INVISIBLE);
                        username.setTextColor(getResources().getColor(R.color.darkGray));
                        password.setTextColor(getResources().getColor(R.color.darkGray));
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            // A rejected login arrives as an HTTP success whose body holds an
                            // "error" key. The status code is not checked.
                            if (!response.has("error")) {
                                // getString on a nested object returns its JSON text, so
                                // re-parsing accepts "user" either as an object or as a JSON
                                // string.
                                JSONObject userObj = new JSONObject(response.getString("user"));
                                CurrentUser.instance.login(userObj);
                                // The login is recorded and broadcast before finish(). The toast
                                // uses the application context, so it does not depend on the
                                // closing activity.
                                LBXApplication.notificationsCenter.post("LBXLoginFinished");
                                LoginActivity.this.finish();
                                Context context = getApplicationContext();
                                CharSequence text = getResources().getString(R.string.toast_login);
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(context, text, duration);
                                toast.show();
                            } else {
                                username.setTextColor(getResources().getColor(R.color.red));
                                password.setTextColor(getResources().getColor(R.color.red));
                                errorView.setVisibility(View.VISIBLE);
                            }
                        } catch(Exception ex) {
                            // Any exception, such as a missing "user" key, is only printed. The
                            // spinner is already hidden and no error is shown.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Transport or HTTP failures show the error view but leave the field
                        // colors unchanged.
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
