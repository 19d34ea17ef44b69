/*
 * Styles the suggestions screen: it sets fonts on the page title, field title, text box and submit
 * button, and upper-cases both titles at runtime. No click listener is attached to the submit
 * button and the text is never read, so submitting does nothing here.
 */
package com.syroza.leblox;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SuggestionsActivity extends CommonCustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);

        TextView title = (TextView)findViewById(R.id.page_title);
        // font
        title.setTypeface(Utils.getMisoLight(this));
        // uppercase
        title.setText(title.getText().toString().toUpperCase());

        // editbox

        TextView fieldTitle = (TextView)findViewById(R.id.field_title);
        // font
        fieldTitle.setTypeface(Utils.getMisoLight(this));
        // uppercase
        fieldTitle.setText(fieldTitle.getText().toString().toUpperCase());

        EditText editText = (EditText)findViewById(R.id.text);
        editText.setTypeface(Utils.getMiso(this));

        Button submit = (Button)findViewById(R.id.submit);
        submit.setTypeface(Utils.getMiso(this));
    }
}
