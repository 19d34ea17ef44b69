/*
 * Shows a user profile: header fields and counts fetched from the server, a follow toggle for
 * other users, and a grid of blox. onCreate works out isMe from the "id" extra and the logged-in
 * user. For one's own profile it reads local blox from BloxDatabaseManager. It then wires the
 * views and calls setData, whose response fills the shared user field that the click handlers,
 * count helpers and grid adapter all read. On one's own profile, two selectors switch
 * selectedBloxMenu between local and published blox. Each switch or data change installs a new
 * BloxGridViewAdapter so the grid re-reads that state, while onResume and pull-to-refresh reload
 * the database list and counts.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileActivity extends SuperActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for ProfileSettingsActivity; onActivityResult matches it to redisplay the
     * edited fields.
     */
    static final int EDIT_PROFILE = 0;

    /**
     * Which list the grid shows: LOCAL_BLOX puts an add cell first and then indexes localBloxes,
     * PUBLISHED_BLOX indexes the fetched user's blox.
     */
    private enum SelectedBlox {LOCAL_BLOX, PUBLISHED_BLOX};

    /**
     * Null until the first successful setData response; each later fetch replaces it with a new
     * model.
     */
    private UserModel user;
    /**
     * True for the logged-in user's own profile and for the logged-out case with no id; it is
     * fixed after onCreate and decides which views, menu items and database reads exist.
     */
    private boolean isMe;
    /**
     * Loaded only when isMe, so it is null on other users' profiles; every use sits behind an isMe
     * or LOCAL_BLOX check.
     */
    private List<BloxModel> localBloxes;
    /**
     * Without an "id" extra this is the current user's own profile: their id while logged in, and
     * null while logged out, when nothing is fetched.
     */
    private String userID;

    private SelectedBlox selectedBloxMenu;

    private ExpandableHeightGridView gridView;
    private ToggleButton followButton;
    private TextView description;
    private TextView place;
    private TextView link;
    private TextView followersCount;
    private TextView favoritesCount;
    private TextView distantSelectorText;
    private ImageView userpicture;

    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Registers the @Subscribe methods below with the event bus; onDestroy unregisters them.
        LBXApplication.notificationsCenter.register(this);

        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        // Example: opened with no extra while logged in as user A, userID becomes A's id, so the
        // check below matches A's own id and sets isMe.
        if (getIntent().hasExtra("id")) {
            userID = getIntent().getStringExtra("id");
        } else if (CurrentUser.instance.isLogged()) {
            userID = CurrentUser.instance.getUser().getId();
        }
        isMe = false;
        // Logged in, isMe needs a case-insensitive id match; logged out with an "id" extra it
        // stays false; logged out without one, userID is null and the page counts as one's own.
        if (CurrentUser.instance.isLogged() || userID == null) {
            if (userID != null) {
                if (CurrentUser.instance.getUser().getId().equalsIgnoreCase(userID)) {
                    isMe = true;
                }
            } else {
                isMe = true;
            }
        }

        if (isMe) {
            // The database stays open only for this read; the list is kept in memory until the
            // next reload.
            BloxDatabaseManager bloxesDB = new BloxDatabaseManager(this);
            this.localBloxes = bloxesDB.getLocalBloxes();
            bloxesDB.close();
        }

        // Only callers that pass this extra get the bottom toolbar with the profile tab selected;
        // for all others it is hidden.
        if (getIntent().hasExtra("showToolbar")) {
            this.toolbarSelectedItem = ToolbarSelected.PROFIL;
            super.setupBottomToolbar();
        } else {
            LinearLayout bottomToolbar = (LinearLayout)findViewById(R.id.bottom_toolbar);
            bottomToolbar.setVisibility(View.GONE);
        }

        TextView followersLabel = (TextView)findViewById(R.id.followers);
        followersLabel.setTypeface(Utils.getMiso(this));

        followersCount = (TextView)findViewById(R.id.followers_count);
        followersCount.setTypeface(Utils.getMisoLight(this));

        TextView favoritesLabel = (TextView)findViewById(R.id.favorites);
        favoritesLabel.setTypeface(Utils.getMiso(this));

        favoritesCount = (TextView)findViewById(R.id.favorites_count);
        favoritesCount.setTypeface(Utils.getMisoLight(this));

        description = (TextView)findViewById(R.id.description);
        description.setTypeface(Utils.getMisoLight(this));

        place = (TextView)findViewById(R.id.place);
        place.setTypeface(Utils.getMiso(this));

        link = (TextView)findViewById(R.id.link);
        link.setTypeface(Utils.getMisoLight(this));
        // Opens the website with ACTION_VIEW, so whichever app handles that URI shows it.
        link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user.getWebsite() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getWebsite()));
                    startActivity(browserIntent);
                }
            }
        });

        TextView myBloxTitle = (TextView)findViewById(R.id.my_blox_title);
        myBloxTitle.setTypeface(Utils.getMisoLight(this));
        myBloxTitle.setText(myBloxTitle.getText().toString().toUpperCase());

        followButton = (ToggleButton)findViewById(R.id.follow_button);
        // Other users' profiles get one published grid with a plain title, no local/published
        // selectors, and a follow toggle that starts unchecked until setData reports the real
        // state.
        if (!isMe) {
            myBloxTitle.setBackgroundColor(getResources().getColor(R.color.profileSectionTitle));
            myBloxTitle.setText(getResources().getString(R.string.blox).toUpperCase());

            LinearLayout profileSelectors = (LinearLayout) findViewById(R.id.profile_selectors);
            profileSelectors.setVisibility(View.GONE);

            followButton.setVisibility(View.VISIBLE);
            followButton.setChecked(false);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips its checked state before this listener runs, so
                    // isChecked is the state being asked for: checked means follow (POST),
                    // unchecked means unfollow (DELETE).
                    final ToggleButton view = (ToggleButton)v;
                    if (CurrentUser.instance.isLogged()) {
                        if (view.isChecked()) {
                            // A failed request or a result other than "ok" unchecks the toggle
                            // again; only "ok" updates the models.
                            RestClient.getInstance(ProfileActivity.this).post("/users/" + user.getId() + "/follow", null, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    try {
                                        if (!response.getString("result").equalsIgnoreCase("ok")) {
                                            view.setChecked(false);
                                        } else {
                                            // Both sides are updated locally: this user gains the
                                            // current user as a follower, and the current user's
                                            // buddies gain a copy, so the counts change without a
                                            // refetch.
                                            user.addUserInFollowers(CurrentUser.instance.getUser());
                                            user.setDoIFollow(true);

                                            // The copy carries only the id, name, image URL and
                                            // the two follow flags.
                                            UserModel copyUser = new UserModel();
                                            copyUser.setId(user.getId());
                                            copyUser.setName(user.getName());
                                            copyUser.setImgUrl(user.getImgURL());
                                            copyUser.setDoIFollow(true);
                                            copyUser.setDoTheyFollow(user.isDoTheyFollow());

                                            CurrentUser.instance.getUser().addUserInBuddies(copyUser);
                                            // On another user's profile this reads the counts from
                                            // user, which the lines above just changed.
                                            refreshFollowersCount();
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    view.setChecked(false);
                                }
                            });
                        } else {
                            // Mirror of the follow branch: failure or a non-"ok" result re-checks
                            // the toggle; success removes the follower entry and the buddy by id.
                            RestClient.getInstance(ProfileActivity.this).delete("/users/" + user.getId() + "/follow", null, null, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    try {
                                        if (!response.getString("result").equalsIgnoreCase("ok")) {
                                            view.setChecked(true);
                                        } else {
                                            user.removeUserFromFollowers(CurrentUser.instance.getUser().getId());
                                            user.setDoIFollow(false);

                                            CurrentUser.instance.getUser().removeUserFromBuddies(user.getId());
                                            refreshFollowersCount();
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    view.setChecked(true);
                                }
                            });
                        }
                    } else {
                        // Nothing is sent, so the toggle goes back to its state before the click.
                        view.setChecked(!view.isChecked());
                        // Logged-out users are sent to the welcome screen instead.
                        Intent intent = new Intent(ProfileActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            followButton.setVisibility(View.GONE);
            // user is still null here, so only the local count is written; distantSelectorText is
            // assigned just below and gets its number once setData succeeds.
            updateBloxCount();

            distantSelectorText = (TextView) findViewById(R.id.distant_selector_text);
            distantSelectorText.setTypeface(Utils.getMiso(this));
            // Shows zero published blox until the fetch fills in the count.
            distantSelectorText.setText(getResources().getString(R.string.published) + " (" + "0" + ")");
        }

        userpicture = (ImageView)findViewById(R.id.userpicture);

        gridView = (ExpandableHeightGridView)findViewById(R.id.gridview);
        gridView.setExpanded(true);
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow getCount: in the local list position 0 is the add cell, so
                // position 3 opens localBloxes.get(2); in the published list positions map
                // straight onto user's blox.
                if (selectedBloxMenu == SelectedBlox.LOCAL_BLOX) {
                    if (position == 0) {
                        Intent intent = new Intent(ProfileActivity.this, CreateBloxActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ProfileActivity.this, BloxActivity.class);
                        // Local blox are passed by database blox id under "bloxID", published ones
                        // by server id under "id".
                        intent.putExtra("bloxID", localBloxes.get(position-1).getBloxId());
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ProfileActivity.this, BloxActivity.class);
                    intent.putExtra("id", user.getBloxes().get(position).getId());
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            }
        });

        final LinearLayout localSelector = (LinearLayout)findViewById(R.id.local_selector);
        final LinearLayout distantSelector = (LinearLayout)findViewById(R.id.distant_selector);
        // Only one's own profile gets the selectors; the disabled selector marks the current list,
        // so local starts disabled to match the default LOCAL_BLOX.
        if (isMe) {
            localSelector.setEnabled(false);

            selectedBloxMenu = SelectedBlox.LOCAL_BLOX;
            final ProfileActivity activity = this;
            localSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps which selector is disabled; the new adapter makes the grid re-read
                    // selectedBloxMenu.
                    v.setEnabled(false);
                    distantSelector.setEnabled(true);
                    selectedBloxMenu = SelectedBlox.LOCAL_BLOX;
                    gridView.setAdapter(new BloxGridViewAdapter(activity));
                }
            });

            distantSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    localSelector.setEnabled(true);
                    selectedBloxMenu = SelectedBlox.PUBLISHED_BLOX;
                    gridView.setAdapter(new BloxGridViewAdapter(activity));
                }
            });
        } else {
            selectedBloxMenu = SelectedBlox.PUBLISHED_BLOX;
        }

        LinearLayout followersButton = (LinearLayout)findViewById(R.id.followers_button);
        followersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until the profile is loaded. On one's own profile the current user's
                // model is passed, the same source refreshFollowersCount shows; the type is sent
                // as an enum ordinal.
                if (user != null) {
                    Intent intent = new Intent(ProfileActivity.this, FavoritesActivity.class);
                    if (isMe) {
                        intent.putExtra("user", CurrentUser.instance.getUser());
                    } else {
                        intent.putExtra("user", user);
                    }
                    intent.putExtra("type", FavoritesActivity.FavoritesType.FOLLOWERS.ordinal());
                    startActivity(intent);
                }
            }
        });

        LinearLayout favoritesButton = (LinearLayout)findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rules as the followers button, with the FAVORITES type.
                if (user != null) {
                    Intent intent = new Intent(ProfileActivity.this, FavoritesActivity.class);
                    if (isMe) {
                        intent.putExtra("user", CurrentUser.instance.getUser());
                    } else {
                        intent.putExtra("user", user);
                    }
                    intent.putExtra("type", FavoritesActivity.FavoritesType.FAVORITES.ordinal());
                    startActivity(intent);
                }
            }
        });

        // First adapter: the local list on one's own profile, and an empty published list
        // otherwise because user is still null.
        gridView.setAdapter(new BloxGridViewAdapter(this));

        // The fetch is asynchronous; its response fills the header and rebuilds the grid.
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LBXApplication.notificationsCenter.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // With this extra, Back opens HomeActivity instead of the default back handling.
        if (getIntent().hasExtra("needToBackHomeOnBack")) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void getMessage(String text) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, for example from CreateBloxActivity, so the
        // local list and counts pick up changes made elsewhere; no request is sent here.
        refreshLocalBlox();
        refreshFollowersCount();
    }

    @Override
    public void onRefresh() {
        // Own profile: reload local blox and their count first, then refetch the profile.
        if (isMe) {
            BloxDatabaseManager bloxesDB = new BloxDatabaseManager(this);
            this.localBloxes = bloxesDB.getLocalBloxes();
            bloxesDB.close();
            updateBloxCount();
        }
        setData();
        // The swipe spinner stops at once; the progress bar set in setData shows the pending
        // request.
        swipeLayout.setRefreshing(false);
    }

    @Subscribe
    public void getMessage(BloxModel blox) {
        // A published blox is yours, so it only goes to your own profile once it is loaded.
        if (blox != null && isMe && user != null) {
            // Appends to the in-memory list and redraws; updateBloxCount then rewrites both labels
            // from the models.
            user.getBloxes().add(blox);
            gridView.setAdapter(new BloxGridViewAdapter(this));
            updateBloxCount();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu appears only on one's own profile while logged in; the logged-out
        // own-profile case gets no menu.
        if (isMe && CurrentUser.instance.isLogged()) {
            getMenuInflater().inflate(R.menu.menu_profile, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens profile settings; the result comes back to onActivityResult with
        // EDIT_PROFILE.
        if (isMe) {
            Intent intent = new Intent(this, ProfileSettingsActivity.class);
            startActivityForResult(intent, EDIT_PROFILE);
        }
        return false;
    }

    /**
     * Same database reload as onRefresh, plus a new adapter so the grid shows the reloaded list.
     */
    private void refreshLocalBlox() {
        if (isMe) {
            BloxDatabaseManager bloxesDB = new BloxDatabaseManager(this);
            this.localBloxes = bloxesDB.getLocalBloxes();
            bloxesDB.close();
            updateBloxCount();
            gridView.setAdapter(new BloxGridViewAdapter(this));
        }
    }

    /**
     * Called only when isMe, since localBloxes and distantSelectorText are set only on one's own
     * profile. Example: 4 local blox and a model count of 7 give the local label with "(4)" and
     * the published label with "(7)".
     */
    private void updateBloxCount() {
        TextView localSelectorText = (TextView)findViewById(R.id.local_selector_text);
        localSelectorText.setTypeface(Utils.getMiso(this));
        localSelectorText.setText(getResources().getString(R.string.local) + " (" + this.localBloxes.size() + ")");

        if (user != null) {
            Log.d("blox count", String.valueOf(user.getBloxCount()));
            distantSelectorText.setText(getResources().getString(R.string.published) + " (" + user.getBloxCount() + ")");
        }
    }

    private void refreshFollowersCount() {
        // One's own profile reads the current user's counts, which follow actions on other
        // profiles update. Another profile reads the fetched user. Before the fetch, the labels
        // keep their layout text.
        if (isMe && CurrentUser.instance.isLogged()) {
            followersCount.setText(String.valueOf(CurrentUser.instance.getUser().getFollowersCount()));
            favoritesCount.setText(String.valueOf(CurrentUser.instance.getUser().getBuddiesCount()));
        } else if (user != null) {
            followersCount.setText(String.valueOf(user.getFollowersCount()));
            favoritesCount.setText(String.valueOf(user.getBuddiesCount()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any resultCode, so a cancelled edit just redisplays the values already in
        // CurrentUser; nothing is refetched.
        if (requestCode == EDIT_PROFILE) {
            showField(description, CurrentUser.instance.getUser().getDescription());
            showField(place, CurrentUser.instance.getUser().getLocation());
            showField(link, CurrentUser.instance.getUser().getWebsite());
        }
    }

    /**
     * Null or empty values hide the field instead of showing a blank line.
     */
    private void showField(TextView field, String value) {
        if (value != null && !value.isEmpty()) {
            field.setText(value);
            field.setVisibility(View.VISIBLE);
        } else {
            field.setVisibility(View.GONE);
        }
    }

    private void setData() {
        // Logged out without an id there is no profile to fetch.
        if (userID == null) {
            return;
        }
        // Each success builds a new UserModel, so local changes such as added followers or
        // appended blox are replaced by the server's data.
        RestClient.getInstance(this).get("/users/" + userID, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // A parse failure is printed and skips the remaining UI updates, leaving the
                    // previous views in place.
                    user = new UserModel(response);

                    if (isMe) {
                        distantSelectorText.setText(getResources().getString(R.string.published) + " (" + user.getBloxCount() + ")");
                    }
                    refreshFollowersCount();

                    showField(description, user.getDescription());
                    showField(place, user.getLocation());
                    showField(link, user.getWebsite());

                    if (user.getImgURL() != null) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
                        ImageLoader.getInstance().displayImage(user.getImgURL(), userpicture, options);
                    }

                    // setChecked does not fire the click listener, so syncing the toggle sends no
                    // follow request.
                    if (user.isDoIFollow()) {
                        followButton.setChecked(true);
                    } else {
                        followButton.setChecked(false);
                    }

                    // A new adapter lets getCount see the fetched blox list.
                    gridView.setAdapter(new BloxGridViewAdapter(ProfileActivity.this));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reads selectedBloxMenu, localBloxes and user on every call instead of copying them, so a new
     * instance is installed whenever they change.
     */
    private class BloxGridViewAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;

        public BloxGridViewAdapter(Context context){
            this.context = context;

            mInflater = LayoutInflater.from(context);
        }

        public int getCount(){
            // Local list has an extra leading "add" cell
            if (selectedBloxMenu == SelectedBlox.LOCAL_BLOX) {
                return localBloxes.size() + 1;
            } else {
                return (user != null) ? user.getBloxes().size() : 0;
            }
        }

        public Object getItem(int position){
            if (selectedBloxMenu == SelectedBlox.LOCAL_BLOX && position == 0)
                return position;
            return new BloxFragment();
        }

        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (selectedBloxMenu == SelectedBlox.LOCAL_BLOX && position == 0) {
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.add_button, parent, false);
                } else {
                    view = convertView;
                }
            } else {
                // Published positions index user's blox directly; local positions shift by one
                // past the add cell, so position 1 is localBloxes.get(0).
                BloxModel blox;
                if (selectedBloxMenu == SelectedBlox.PUBLISHED_BLOX) {
                    blox = user.getBloxes().get(position);
                } else {
                    blox = localBloxes.get(position-1);
                }
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.fragment_blox, parent, false);
                } else {
                    view = convertView;
                }
                if (blox != null) {
                    TextView text = (TextView)view.findViewById(R.id.blox_title);
                    text.setText(blox.getName());

                    ImageView imageView = (ImageView)view.findViewById(R.id.blox_image);

                    // Published blox load their image URL through the shared ImageLoader with
                    // memory and disk caching; local blox decode their stored thumbnail bytes into
                    // a Bitmap.
                    if (!blox.isLocal() && blox.getImgURL() != null) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
                        ImageLoader.getInstance().displayImage(blox.getImgURL(), imageView, options);
                    } else if (blox.isLocal() && blox.getThumbData() != null) {
                        InputStream inputStream = new ByteArrayInputStream(blox.getThumbData());
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        imageView.setImageBitmap(bitmap);
                    }

                    // The font is read from assets again each time a cell is bound.
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/miso.otf");
                    text.setTypeface(typeface);
                }
            }
            return view;
        }
    }
}
