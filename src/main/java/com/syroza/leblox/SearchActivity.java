/*
 * Runs a search screen whose search box and two tab buttons sit in the list's header row. Pressing
 * Enter sends two POST requests with the URI-encoded query, one to the user search and one to the
 * hashtag search. Each successful reply's results array is parsed into the users or hashtags
 * field, and the list then gets a fresh SearchAdapter. The selectedOption field, switched by the
 * two header buttons, decides which list the adapter counts and draws and which screen a tapped
 * row opens. Both requests run on every Enter, so switching tabs shows results already fetched
 * without a new request.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {

    /**
     * Key of the JSON array of matches in both search replies.
     */
    private static final String RESULTS = "results";
    private CircularProgressView progressView;
    private ListView listView;
    /**
     * Null until the first successful user search, so the adapter reports zero rows before then;
     * each successful reply replaces the whole list instead of adding to it.
     */
    private List<UserModel> users;
    /**
     * Same lifecycle as users, filled from the hashtag search.
     */
    private List<BloxModel> hashtags;
    /**
     * updateButtons disables whichever of these matches selectedOption, so the active tab cannot
     * be tapped again.
     */
    private LinearLayout usersButton, keywordsButton;

    private enum SearchOptions {
        USERS, KEYWORDS
    }

    // selected option (tags or people)
    private SearchOptions selectedOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // we show people by default
        selectedOption = SearchOptions.USERS;

        // header to search box
        View headerView = getLayoutInflater().inflate(R.layout.search_header, null);

        // list view
        listView = (ListView) findViewById(R.id.listview);
        // On older Android versions addHeaderView throws if called after setAdapter, so the header
        // is added first.
        listView.addHeaderView(headerView);
        // Both lists are still null here, so this first adapter shows no data rows, only the
        // header.
        listView.setAdapter(new SearchAdapter(this));

        // list view click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header row has no data
                if (position < 1) {
                    return;
                }
                if (selectedOption == SearchOptions.USERS) {

                    // The click position counts the header as row 0, so position 1 is users index
                    // 0.
                    UserModel user = users.get(position-1);
                    // show profile of this user
                    Intent intent = new Intent(SearchActivity.this, ProfileActivity.class);
                    intent.putExtra("id", user.getId());
                    startActivity(intent);
                } else {
                    BloxModel blox = hashtags.get(position-1);
                    // show blox
                    Intent intent = new Intent(SearchActivity.this, BloxActivity.class);
                    intent.putExtra("id", blox.getId());
                    // BloxActivity gets both the blox id and its owner, taken from the row already
                    // loaded.
                    intent.putExtra("user", blox.getUser());
                    startActivity(intent);
                }
            }
        });

        progressView = (CircularProgressView) findViewById(R.id.progress_circular);
        // Hidden until a request's onStart shows it.
        progressView.setVisibility(View.INVISIBLE);

        // text box it self
        final EditText searchField = (EditText) headerView.findViewById(R.id.search);
        // font
        searchField.setTypeface(Utils.getMiso(this));
        // Upper-cases the layout's hint at runtime, so the layout must supply a hint for getHint
        // to return one.
        searchField.setHint(searchField.getHint().toString().toUpperCase());

        TextView title = (TextView) headerView.findViewById(R.id.users_title);
        title.setTypeface(Utils.getMiso(this));
        // The same variable is reused to style the second tab label.
        title = (TextView) headerView.findViewById(R.id.keywords_title);
        title.setTypeface(Utils.getMiso(this));

        // getting the buttons
        usersButton = (LinearLayout) headerView.findViewById(R.id.users);
        // These buttons must be assigned before updateButtons runs, since it calls setEnabled on
        // both.
        keywordsButton = (LinearLayout) headerView.findViewById(R.id.keywords);

        // update the state of the buttons
        updateButtons();

        usersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = SearchOptions.USERS;
                updateButtons();
                // A new adapter rather than notifyDataSetChanged: setAdapter clears the list's
                // recycled rows. getView only inflates when it gets no recycled view, so a row
                // built with the other option's layout could otherwise be reused.
                listView.setAdapter(new SearchAdapter(SearchActivity.this));
            }
        });

        keywordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = SearchOptions.KEYWORDS;
                updateButtons();
                listView.setAdapter(new SearchAdapter(SearchActivity.this));
            }
        });

        // watch for key events
        searchField.setOnKeyListener(new View.OnKeyListener() {
            // onKey fires for both key down and key up, so only the ACTION_DOWN of Enter sends the
            // requests, once per press.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // search users
                    RestClient
                            .getInstance(SearchActivity.this)
                            .post("/search/user/" + android.net.Uri.encode(searchField.getText().toString()), null,
                                    new JsonHttpResponseHandler() {


                                        @Override
                                        public void onStart() {
                                            // Both requests show and hide this one spinner, so it
                                            // is hidden by whichever reply arrives first.
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                            progressView.setVisibility(View.INVISIBLE);

                                            try {
                                                // The field is replaced only once every entry is
                                                // parsed. If one throws, the shown results stay.
                                                ArrayList<UserModel> users = new ArrayList<UserModel>();

                                                // our array of users
                                                JSONArray jsonArray = response.getJSONArray(RESULTS);
                                                // Each entry becomes one UserModel; an empty array
                                                // yields an empty list and zero rows.
                                                for (int i=0; i<jsonArray.length(); i++) {
                                                    // a single user
                                                    JSONObject json = jsonArray.getJSONObject(i);

                                                    UserModel user = new UserModel(json);
                                                    users.add(user);
                                                }
                                                // The local list shadows the field, so the field is
                                                // named through SearchActivity.this.
                                                SearchActivity.this.users = users;

                                                // set the data to the adapter
                                                listView.setAdapter(new SearchAdapter(SearchActivity.this));
                                            } catch (Exception e) {
                                                // A parse failure is only printed; the spinner is
                                                // already hidden and the old results stay.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                            // A failed request only hides the spinner; the list
                                            // keeps its previous results.
                                            progressView.setVisibility(View.INVISIBLE);
                                        }
                                    });

                    // search tags
                    RestClient
                            .getInstance(SearchActivity.this)
                            .post("/search/hashtag/" + android.net.Uri.encode(searchField.getText().toString()), null,
                                    new JsonHttpResponseHandler() {


                                        @Override
                                        public void onStart() {
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                            progressView.setVisibility(View.INVISIBLE);

                                            try {
                                                // Filled in full before it is assigned at the end,
                                                // so a bad entry leaves the old hashtags shown.
                                                ArrayList<BloxModel> hashtags = new ArrayList<BloxModel>();

                                                // our array of tags
                                                JSONArray jsonArray = response.getJSONArray(RESULTS);
                                                for (int i=0; i<jsonArray.length(); i++) {
                                                    // a single tag
                                                    JSONObject json = jsonArray.getJSONObject(i);

                                                    BloxModel blox = new BloxModel(json);
                                                    hashtags.add(blox);
                                                }
                                                // The local list shadows the field, so the field is
                                                // named through SearchActivity.this.
                                                SearchActivity.this.hashtags = hashtags;

                                                // set the data to the adapter
                                                listView.setAdapter(new SearchAdapter(SearchActivity.this));

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                            progressView.setVisibility(View.INVISIBLE);
                                        }
                                    });
                }
                // The key is never consumed, so Enter also reaches the EditText's own handling.
                return false;
            }
        });


    }

    /**
     * Shows the active tab as its disabled state. Exactly one of the two buttons is enabled after
     * each call: with USERS, usersButton is disabled and keywordsButton enabled.
     */
    private void updateButtons() {
        // updating the states of the buttons
        if (selectedOption == SearchOptions.USERS) {
            usersButton.setEnabled(false);
            keywordsButton.setEnabled(true);
        } else {
            keywordsButton.setEnabled(false);
            usersButton.setEnabled(true);
        }

    }


    /**
     * Reads the outer selectedOption, users and hashtags fields each time it is asked, holding no
     * copy, so callers set a new instance after changing them.
     */
    private class SearchAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        public SearchAdapter(Context ctx){
            this.context = ctx;
            this.mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Counts the list for the current option; a null list gives 0, so getView is never
            // asked for rows before data arrives.
            if (selectedOption == SearchOptions.USERS) {
                if (users != null) {
                    return users.size();
                }
            } else {
                if (hashtags != null) {
                    return hashtags.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem (int position) {
            // No item objects are exposed; getView and the click handler read the lists by
            // position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A new row is inflated only without a recycled view. This relies on the adapter being
            // replaced whenever the option changes, so recycled rows always use the current
            // layout.
            if (v == null) {


                if (selectedOption == SearchOptions.USERS) {
                    v = mInflater.inflate(R.layout.search_users_row, parent, false);
                } else {
                    v = mInflater.inflate(R.layout.search_keywords_row, parent, false);
                }
            }

            if (selectedOption == SearchOptions.USERS) {

                TextView username = (TextView)v.findViewById(R.id.username);

                // set value
                UserModel user = users.get(position);
                username.setText(user.getName());

                if (user.getImgURL() != null) {
                    ImageView picture = (ImageView)v.findViewById(R.id.userpicture);
                    // The no-account image shows while the picture loads; memory and disk caching
                    // let rows that scroll back in reuse the fetched image.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(getResources().getDrawable(R.drawable.img_noaccount))
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().displayImage(user.getImgURL(), picture, options);
                } else {
                    // A recycled row drops the picture of the user it showed before.
                    ImageView picture = (ImageView)v.findViewById(R.id.userpicture);
                    // Cancelling stops a load still running from the row's earlier binding from
                    // replacing the placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(picture);
                    picture.setImageResource(R.drawable.img_noaccount);
                }

                // set font
                username.setTypeface(Utils.getMisoBold(SearchActivity.this));

            } else {
                // single data
                BloxModel blox = hashtags.get(position);

                // blox name
                TextView textV = (TextView)v.findViewById(R.id.blox_name);
                // set font
                textV.setTypeface(Utils.getMisoBold(SearchActivity.this));
                // set text
                textV.setText(blox.getName());


                // set likes
                textV = (TextView)v.findViewById(R.id.likes);
                textV.setTypeface(Utils.getMisoLight(SearchActivity.this));
                // The like count is shown as a plain decimal number.
                textV.setText(String.valueOf(blox.getLikeCount()));

                // user; a recycled row first drops the owner it showed before
                ImageView userPicture = (ImageView)v.findViewById(R.id.userpicture);
                ImageLoader.getInstance().cancelDisplayTask(userPicture);
                userPicture.setImageResource(R.drawable.img_noaccount);
                ((TextView)v.findViewById(R.id.username)).setText("");
                // When the blox has no owner, the row keeps the placeholder picture and the empty
                // name set just above.
                if (blox.getUser() != null) {

                    // username

                    textV = (TextView)v.findViewById(R.id.username);
                    textV.setTypeface(Utils.getMiso(SearchActivity.this));
                    textV.setText(blox.getUser().getName());

                    // Without an owner image URL, the placeholder set before this block stays.
                    if (blox.getUser().getImgURL() != null) {
                        ImageView picture = (ImageView)v.findViewById(R.id.userpicture);
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(getResources().getDrawable(R.drawable.img_noaccount))
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();
                        ImageLoader.getInstance().displayImage(blox.getUser().getImgURL(), picture, options);
                    }
                }


                // blox picture

                if (blox.getImgURL() != null) {
                    ImageView picture = (ImageView) v.findViewById(R.id.blox_image_view);
                    // Unlike the avatars, the blox picture has no loading placeholder, so the view
                    // stays as it is until the image arrives.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().displayImage(blox.getImgURL(), picture, options);
                } else {
                    // A recycled row drops the picture of the blox it showed before.
                    ImageView picture = (ImageView) v.findViewById(R.id.blox_image_view);
                    ImageLoader.getInstance().cancelDisplayTask(picture);
                    picture.setImageDrawable(null);
                }
            }

            return v;
        }
    }
}
