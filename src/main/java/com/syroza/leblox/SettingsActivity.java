/*
 * Builds a settings menu from the settings_items typed array, each entry of which is the resource
 * id of a nested typed array holding an icon at index 0 and a title at index 1. Tapping a row
 * reads the title it shows and opens the email or password screen when that title matches,
 * ignoring case.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class SettingsActivity extends CommonCustomActionBarActivity {

    private ListView settingsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView title = (TextView)findViewById(R.id.page_title);
        // font
        title.setTypeface(Utils.getMisoLight(this));
        // uppercase
        title.setText(title.getText().toString().toUpperCase());

        settingsListView = (ListView)findViewById(R.id.listview);
        // Zero divider height, so no dividers show between rows.
        settingsListView.setDividerHeight(0);
        // The adapter keeps this array and reads it on every count and bind.
        TypedArray settingsListItems = getResources().obtainTypedArray(R.array.settings_items);
        settingsListView.setAdapter(new SettingsMenuItemAdapter(this, settingsListItems));

        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is identified by its shown title, not its position. Titles are
                // upper-cased in getView, so equalsIgnoreCase is needed for a match.
                TextView textV = (TextView)view.findViewById(R.id.text);

                if ( textV != null) {
                    if (textV.getText().toString().equalsIgnoreCase(getString(R.string.settings_edit_email))) {
                        Intent intent = new Intent (SettingsActivity.this, SettingsEmailActivity.class);
                        startActivity(intent);
                    } else if (textV.getText().toString().equalsIgnoreCase(getString(R.string.settings_edit_password))) {
                        Intent intent = new Intent (SettingsActivity.this, SettingsPasswordActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private class SettingsMenuItemAdapter extends BaseAdapter {


        private LayoutInflater mInflater;

        private Context context;
        private TypedArray data;

        public SettingsMenuItemAdapter(Context ctx, TypedArray array){
            this.context = ctx;
            this.data = array;
            this.mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // getResourceId returns 0 when the entry is not a resource, and getItem then returns
            // null.
            int id = data.getResourceId(position, 0);

            if (id > 0) {
                // Returns the nested array read as strings.
                return context.getResources().getStringArray(id);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = mInflater.inflate(R.layout.settings_item_row, parent, false);
            }

            int id = data.getResourceId(position, 0);

            // A nested typed array is obtained on each bind and recycled at the end of it.
            TypedArray item = context.getResources().obtainTypedArray(id);

            // title
            TextView text = (TextView)v.findViewById(R.id.text);
            // Index 1 holds the title, shown upper-cased.
            text.setText(item.getString(1).toUpperCase());

            // icon
            ImageView icon = (ImageView)v.findViewById(R.id.icon);
            // Index 0 holds the icon.
            icon.setImageDrawable(item.getDrawable(0));

            text.setTypeface(Utils.getMisoLight(SettingsActivity.this));

            // The nested array is recycled only after both values are read, since a recycled
            // TypedArray cannot be read.
            item.recycle();

            return v;
        }
    }
}
