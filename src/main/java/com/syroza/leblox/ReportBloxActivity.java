/*
 * Lets the user report a blox passed in the "blox" intent extra: it shows the item's picture and
 * name, then sends the typed comment to "/blox/<id>/report". The server's answer is shown in a
 * dialog. Success closes the screen when OK is pressed, while failure leaves the text in place so
 * the user can try again. Touching the scroll area hides the keyboard.
 */
package com.syroza.leblox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportBloxActivity extends CommonCustomActionBarActivity{
	
	protected EditText message;
	private BloxModel blox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_blox);
		
		// blox is set only when the extra is present, yet the code below reads it unconditionally,
		// so callers must always pass "blox".
		if(getIntent().hasExtra("blox")){
    		blox = getIntent().getParcelableExtra("blox");
    	}
		
		ImageView picture = (ImageView)findViewById(R.id.blox_image);
		if(blox.getImgURL() != null){
			// Memory and disk caching let the image loader reuse the picture it already fetched
			// for this URL instead of downloading it again.
			DisplayImageOptions bloxOptions = new DisplayImageOptions.Builder()
		        .cacheInMemory(true) 
		        .cacheOnDisk(true).build();
				
			ImageLoader.getInstance().displayImage(blox.getImgURL(), picture, bloxOptions);
		}
			
		TextView title =(TextView)findViewById(R.id.title);
		title.setTypeface(Utils.getMiso(this));
		title.setText(blox.getName());
			
		TextView descriptionTitle =(TextView)findViewById(R.id.description_title);
		descriptionTitle.setTypeface(Utils.getMisoLight(this));
		
		message = (EditText)findViewById(R.id.description);
		message.setTypeface(Utils.getMiso(this));
		// Clearing focus keeps the comment field from taking input focus as soon as the screen
		// opens.
		message.clearFocus();
		
		Button submit = (Button)findViewById(R.id.submit);
		submit.setTypeface(Utils.getMiso(this));
		
		ScrollView scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.setOnTouchListener(new View.OnTouchListener() {
	            @SuppressWarnings("deprecation")
	            public boolean onTouch(View v, MotionEvent event) {
	                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	                message.clearFocus();
	                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
	                // after the keyboard is dismissed.
	                return false;
	            }
	        });
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty comment does nothing and gives no feedback; a comment made only of
				// spaces is not empty and is sent.
				if(!message.getText().toString().isEmpty()){
					RequestParams params = new RequestParams();
					params.put("comment", message.getText());

					// The id goes straight into the path: a blox with id 42 posts to
					// "/blox/42/report".
					RestClient.getInstance(ReportBloxActivity.this).post("/blox/" + blox.getId() + "/report", params, new JsonHttpResponseHandler() {				
						@Override
						public void onStart() {
							progressBar.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onSuccess(int status, Header[] headers, JSONObject response) {
							progressBar.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ReportBloxActivity.this);
							builder.setMessage(R.string.report_success_message);
							builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// Only the success dialog's OK button closes the screen, after
									// the user has read the confirmation.
									finish();
								}
							});
							builder.show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							progressBar.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ReportBloxActivity.this);
							builder.setMessage(R.string.report_error_message);
							// A null listener makes OK only dismiss the dialog, keeping the typed
							// comment for a retry.
							builder.setNeutralButton(R.string.ok, null);
							builder.show();
						}
					});
				}
			}
		});
			
	}
}
