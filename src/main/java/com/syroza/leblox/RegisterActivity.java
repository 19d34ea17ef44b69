/*
 * Runs the account sign-up screen: it styles and uppercases the form's texts, then on submit
 * checks the email, username, matching passwords and accepted terms, turning each failing field
 * red. Only when all four checks pass does it post the form to "/user/register" through the shared
 * RestClient. A reply without an "error" key logs the user in through CurrentUser, broadcasts
 * "LBXLoginFinished", closes the screen and shows a toast. Every other outcome reveals the error
 * view.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends CommonCustomActionBarActivity{
	private EditText email, username, password, confPassword;
	private TextView acceptTerms, error;
	private CheckBox acceptTermsCheckbox, optinCheckbox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        TextView pageTitle = (TextView)findViewById(R.id.page_title);
		pageTitle.setTypeface(Utils.getMisoLight(this));
		// Uppercasing at runtime lets the layout strings keep any case.
		pageTitle.setText(pageTitle.getText().toString().toUpperCase());
		
		email = (EditText)findViewById(R.id.email);
		// getHint() must be set in the layout for each field, since toString() on a null hint
		// would throw.
		email.setHint(email.getHint().toString().toUpperCase());
        email.setTypeface(Utils.getMisoLight(this));
        
			
		username = (EditText)findViewById(R.id.username);
		username.setHint(username.getHint().toString().toUpperCase());
        username.setTypeface(Utils.getMisoLight(this));
			
		password =  (EditText)findViewById(R.id.password);
        password.setTypeface(Utils.getMisoLight(this));
		password.setHint(password.getHint().toString().toUpperCase());		
			
		confPassword =  (EditText)findViewById(R.id.conf_password);
        confPassword.setTypeface(Utils.getMisoLight(this));
		confPassword.setHint(confPassword.getHint().toString().toUpperCase());
			
		acceptTerms = (TextView)findViewById(R.id.accept_terms);
        acceptTerms.setTypeface(Utils.getMiso(this));
        acceptTermsCheckbox = (CheckBox)findViewById(R.id.accept_terms_check);
        
        TextView optin = (TextView)findViewById(R.id.optin);
        optin.setTypeface(Utils.getMiso(this));
        optinCheckbox = (CheckBox)findViewById(R.id.optin_check);
			
		error = (TextView)findViewById(R.id.error_view);	
        error.setTypeface(Utils.getMiso(this));
			 
		Button submitButton =(Button)findViewById(R.id.submit);
		submitButton.setTypeface(Utils.getMiso(this));
		
		ImageView helpButton = (ImageView)findViewById(R.id.help);
		// The help icon opens TermsActivity so the user can read the terms before ticking the box.
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				  Intent intent = new Intent(RegisterActivity.this, TermsActivity.class);
				  RegisterActivity.this.startActivity(intent);
			  }
		});

		submitButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {					
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	// Any view attached to the window supplies a valid token, so confPassword's
		        	// token closes the keyboard whichever field has focus.
		        	imm.hideSoftInputFromWindow(confPassword.getWindowToken(),0);
					
					// All four checks run every time, with no early return, so every invalid field
					// turns red in one pass instead of only the first one.
					boolean emailCheck = false, usernameCheck = false, passwordCheck = false, termsCheck = false;
					if (email.getText().toString().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()){
						emailCheck = true;
						email.setTextColor(getResources().getColor(R.color.darkGray));
						email.setHintTextColor(getResources().getColor(R.color.darkGray));

					}
					else{
						email.setTextColor(getResources().getColor(R.color.red));
						email.setHintTextColor(getResources().getColor(R.color.red));
					}
					if (username.getText().toString().length() > 0){
						usernameCheck = true;
						username.setTextColor(getResources().getColor(R.color.darkGray));
						username.setHintTextColor(getResources().getColor(R.color.darkGray));
					}
					else{
						username.setTextColor(getResources().getColor(R.color.red));
						username.setHintTextColor(getResources().getColor(R.color.red));
					}
					// The comparison is exact, so "Abc" against "abc " fails, and both fields are
					// coloured together because a mismatch cannot be blamed on one of them.
					if (password.getText().toString().length() > 0 && password.getText().toString().equals(confPassword.getText().toString())){
						passwordCheck = true;
						password.setTextColor(getResources().getColor(R.color.darkGray));
						password.setHintTextColor(getResources().getColor(R.color.darkGray));
						confPassword.setTextColor(getResources().getColor(R.color.darkGray));
						confPassword.setHintTextColor(getResources().getColor(R.color.darkGray));
					}
					else{
						password.setTextColor(getResources().getColor(R.color.red));
						password.setHintTextColor(getResources().getColor(R.color.red));
						confPassword.setTextColor(getResources().getColor(R.color.red));
						confPassword.setHintTextColor(getResources().getColor(R.color.red));
					}
					if (acceptTermsCheckbox.isChecked()){
						termsCheck = true;
						acceptTerms.setTextColor(getResources().getColor(R.color.darkGray));
						acceptTerms.setHintTextColor(getResources().getColor(R.color.darkGray));
					}
					else{
						acceptTerms.setTextColor(getResources().getColor(R.color.red));
						acceptTerms.setHintTextColor(getResources().getColor(R.color.red));
					}
					if (emailCheck && usernameCheck && passwordCheck && termsCheck){
						// Hiding the error view first clears a message left over from an earlier
						// attempt.
						error.setVisibility(View.INVISIBLE);						  
						RequestParams params = new RequestParams();
						params.put("email", email.getText().toString());
						params.put("name", username.getText().toString());
						params.put("pass", password.getText().toString());
						params.put("pass_confirm", confPassword.getText().toString());
						// The checkboxes are sent as 1 or 0; "tos" is always 1 here because
						// termsCheck had to be true to reach this branch.
						params.put("newsletter", optinCheckbox.isChecked() ? 1:0);
						params.put("tos", acceptTermsCheckbox.isChecked() ? 1:0);
						// The handler is created on the UI thread, so the loopj library delivers
						// its callbacks there, and they can update views directly; progressBar is
						// inherited from CommonCustomActionBarActivity.
						RestClient.getInstance(RegisterActivity.this).post("/user/register", params, new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								progressBar.setVisibility(View.VISIBLE);
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

								progressBar.setVisibility(View.INVISIBLE);
								try {
									// A successful HTTP reply still counts as a failed sign-up
									// when its JSON carries an "error" key.
									if(!response.has("error")){
										// The session is stored before the notification goes out,
										// so listeners of "LBXLoginFinished" already see the
										// logged-in user.
										CurrentUser.instance.login(response);
										LBXApplication.notificationsCenter.post("LBXLoginFinished");
										// finish() does not end this method, so the toast below
										// still shows; it uses the application context so it can
										// outlive this activity.
										finish();					
										Context context = getApplicationContext();
										CharSequence text = getResources().getString(R.string.toast_login);
										int duration = Toast.LENGTH_SHORT;

										Toast toast = Toast.makeText(context, text, duration);
										toast.show();
									}
									else{
										error.setVisibility(View.VISIBLE);				
									}
								} catch (Exception e) {
									// An exception thrown while storing the login is treated like
									// a server error and only reveals the error view.
									e.printStackTrace();
									error.setVisibility(View.VISIBLE);
								}

							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								// Network errors and non-2xx replies with a JSON body end here;
								// the spinner is hidden before the error view is shown.
								progressBar.setVisibility(View.INVISIBLE);
								error.setVisibility(View.VISIBLE);
							}
						});					  
					}
					else{
						error.setVisibility(View.VISIBLE);
					}
				}
			});
    }
}
