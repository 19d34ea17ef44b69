/*
 * Shows two feeds, notifications and newsfeed, in one HeaderListView whose header holds two tabs
 * for switching between them. fetchData loads both feeds with independent GET requests. Each
 * success replaces its own list and installs a fresh NotificationAdapter. The adapter reads
 * selectedOption and the matching list on every call, so a tab switch only sets the option,
 * updates the header and swaps in a new adapter. Swipe-to-refresh reloads both feeds, and row taps
 * open a profile or blox screen depending on the item's kind.
 */
package com.syroza.leblox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the SwipeRefreshLayout so a pull-down gesture calls onRefresh.
 */
public class NotificationsActivity extends SuperActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Selects which of the two lists the adapter shows and which tab is disabled in the header.
     */
    private enum NotificationsOptions {
        NOTIFICATIONS,
        NEWSFEED
    }

    private HeaderListView listView;
    private SwipeRefreshLayout swipeLayout;
    private NotificationsOptions selectedOption;

    /**
     * Both lists stay null until their first successful response, and the adapter counts a null
     * list as zero rows.
     */
    private List<FeedModel> notificationsData;
    private List<FeedModel> newsfeedData;
    private String[] notificationsSections;
    private String[][] notificationsRows;
    private String[] newsfeedSections;
    private String[][] newsfeedRows;

    private TextView title;
    private LinearLayout notifications;
    private LinearLayout newsfeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setupDrawerLayout();

        toolbarSelectedItem = SuperActivity.ToolbarSelected.NEWS;
        setupBottomToolbar();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        selectedOption = NotificationsOptions.NOTIFICATIONS;
        newsfeedSections = notificationsSections = new String[0];

        // The header is inflated without a parent and carries the title and both tabs, so those
        // views are looked up through header rather than the activity.
        View header = getLayoutInflater().inflate(R.layout.notifications_header, null);

        listView = (HeaderListView) findViewById(R.id.listview);
        listView.addHeaderView(header);
        listView.getListView().setDividerHeight(0);
        listView.getListView().setVerticalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enable swipe-to-refresh provided we're not scrolled down...
                ListView list = listView.getListView();
                // With no rows, top counts as 0, so pull-to-refresh stays enabled on an empty
                // list. A lower first row, or a negative top (the first row partly scrolled off),
                // leaves the swipe gesture to the list.
                int top = list == null || list.getChildCount() == 0 ? 0 : list.getChildAt(0).getTop();
                // Gating the refresh layout stops a pull gesture from triggering a reload while
                // the list itself should scroll upward.
                swipeLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
            }
        });

        title = (TextView) header.findViewById(R.id.title);
        title.setTypeface(Utils.getMisoLight(this));

        TextView notificationsTitle = (TextView) header.findViewById(R.id.notifications_title);
        notificationsTitle.setTypeface(Utils.getMiso(this));

        TextView newsfeedTitle = (TextView) header.findViewById(R.id.newsfeed_title);
        newsfeedTitle.setTypeface(Utils.getMiso(this));

        notifications = (LinearLayout) header.findViewById(R.id.notifications);
        newsfeed = (LinearLayout) header.findViewById(R.id.newsfeed);

        // Runs before any data arrives so the header starts on the notifications tab, matching the
        // initial selectedOption.
        updateTitle();
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = NotificationsOptions.NOTIFICATIONS;
                updateTitle();
                // A new adapter instance makes the list re-query row counts and views for the
                // newly selected feed.
                listView.setAdapter(new NotificationAdapter());
            }
        });
        newsfeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = NotificationsOptions.NEWSFEED;
                updateTitle();
                listView.setAdapter(new NotificationAdapter());
            }
        });

        listView.setAdapter(new NotificationAdapter());
        fetchData();
    }

    /**
     * The active tab is disabled so tapping it again does nothing, and the other tab is
     * re-enabled.
     */
    private void updateTitle() {
        if (selectedOption == NotificationsOptions.NOTIFICATIONS) {
            title.setText(getString(R.string.notifications_title).toUpperCase());
            notifications.setEnabled(false);
            newsfeed.setEnabled(true);

        } else {
            title.setText(getString(R.string.notifications_newsfeed_title).toUpperCase());
            newsfeed.setEnabled(false);
            notifications.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        fetchData();
        // The swipe indicator is stopped at once, since the requests are asynchronous. Loading
        // feedback comes from progressBar instead.
        swipeLayout.setRefreshing(false);
    }

    /**
     * The two requests run independently and may finish in either order. Both share the single
     * progressBar, so whichever finishes first hides it even while the other is still loading.
     */
    private void fetchData() {
        // Notifications
        RestClient.getInstance(this).get("/feed/notifications", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // The field is replaced before the loop, so if an item fails to parse, it
                    // holds the items read so far and the adapter is not replaced.
                    notificationsData = new ArrayList<FeedModel>();
                    JSONArray notificationsArr = response.getJSONArray("feed");
                    for (int i=0; i<notificationsArr.length(); i++) {
                        JSONObject notification = notificationsArr.getJSONObject(i);
                        FeedModel feedObj = new FeedModel(notification);
                        notificationsData.add(feedObj);
                    }
                    // The adapter is reset even when the other tab is showing. The new adapter
                    // simply reads whichever list is selected.
                    listView.setAdapter(new NotificationAdapter());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure the previously loaded list, if any, stays displayed.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Newsfeed
        RestClient.getInstance(this).get("/feed/news", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    newsfeedData = new ArrayList<FeedModel>();
                    JSONArray notificationsArr = response.getJSONArray("feed");
                    for (int i=0; i<notificationsArr.length(); i++) {
                        JSONObject notification = notificationsArr.getJSONObject(i);
                        FeedModel feedObj = new FeedModel(notification);
                        newsfeedData.add(feedObj);
                    }
                    listView.setAdapter(new NotificationAdapter());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Captures a user id at bind time and opens ProfileActivity with it as the "id" extra.
     */
    private class ShowProfile implements View.OnClickListener {
        private String id;
        public ShowProfile(String id) {
            this.id = id;
        }
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(NotificationsActivity.this, ProfileActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    /**
     * Uses a single section with no section headers. Row count and row content come from the list
     * chosen by selectedOption.
     */
    private class NotificationAdapter extends SectionAdapter {
        @Override
        public int numberOfSections() {
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            // Returns 0 while the selected list is still null, before its request has succeeded.
            if (selectedOption == NotificationsOptions.NOTIFICATIONS) {
                if (notificationsData != null) {
                    return notificationsData.size();
                }
            }
            else {
                if (newsfeedData != null) {
                    return newsfeedData.size();
                }
            }
            return 0;
        }

        @Override
        public Object getRowItem(int section, int row) {
            // Items are looked up by index in getRowView and onRowItemClick, not through this
            // method.
            return null;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return false;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            FeedModel notification;
            if (selectedOption == NotificationsOptions.NOTIFICATIONS) {
                // Relies on numberOfRows, so row is always below the selected list's size.
                notification = notificationsData.get(row);
            }
            else {
                notification = newsfeedData.get(row);
            }
            if (convertView == null) {
                // A recycled convertView still shows its previous item, so every view below is
                // rebound on each call.
                convertView = (LinearLayout) getLayoutInflater().inflate(getResources().getLayout(R.layout.notifications_notification_row), null);
            }

            TextView username = (TextView) convertView.findViewById(R.id.username);
            username.setTypeface(Utils.getMisoBold(NotificationsActivity.this));
            username.setText(notification.getUser().getName());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
            if (notification.getUser().getImgURL() != null) {
                // Shows the no-account placeholder while loading and caches user pictures in
                // memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(getResources().getDrawable(R.drawable.img_noaccount))
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(notification.getUser().getImgURL(), imageView, options);
            } else {
                // A recycled row drops the picture of the user it showed before.
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageResource(R.drawable.img_noaccount);
            }

            TextView action = (TextView) convertView.findViewById(R.id.action);
            action.setTypeface(Utils.getMiso(NotificationsActivity.this));
            action.setText(notification.getKindString());

            ImageView bloxImageView = (ImageView)  convertView.findViewById(R.id.blox_image_view);
            // Hidden by default so recycled rows reset. Only "like" (the liked blox's image) and
            // "blox" (the item's own blox image) show it, compared case-insensitively; any other
            // kind, such as "follow", leaves it gone.
            bloxImageView.setVisibility(View.GONE);
            if ("like".equalsIgnoreCase(notification.getKind())) {
                bloxImageView.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(notification.getTargetBlox().getImgURL(), bloxImageView, options);
            }
            if ("blox".equalsIgnoreCase(notification.getKind())) {
                bloxImageView.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(notification.getBlox().getImgURL(), bloxImageView, options);
            }

            // onclick listener for profile
            imageView.setOnClickListener(new ShowProfile(notification.getUser().getId()));
            // Listeners are replaced on every bind, so a recycled row opens the profile of its
            // current user rather than its previous one.
            username.setOnClickListener(new ShowProfile(notification.getUser().getId()));

            return convertView;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            // Only one header view type is declared. No section header is ever requested, because
            // hasSectionHeaderView is false.
            return 1;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return 0;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
            super.onRowItemClick(parent, view, section, row, id);
            FeedModel notification;
            // Shifts the row by one, wrapping row 0 to the last item. For example, with five
            // items, row 3 gives index 2 and row 0 gives index 4.
            int index = selectedOption == NotificationsOptions.NOTIFICATIONS
                    ? (row > 0 ? row - 1 : notificationsData.size() - 1)
                    : (row > 0 ? row - 1 : newsfeedData.size() - 1);
            if (selectedOption == NotificationsOptions.NOTIFICATIONS) {
                notification = notificationsData.get(index);
            }
            else {
                notification = newsfeedData.get(index);
            }
            // Debug log of the resolved index and the item's user name.
            Log.d("row", String.valueOf(index));
            Log.d("notif user", notification.getUser().getName());
            // Routing by kind: "follow" opens the acting user's profile. "like" opens the liked
            // target blox and "blox" opens the item's blox, both passing the user as the "user"
            // extra. Any other kind does nothing.
            if ("follow".equalsIgnoreCase(notification.getKind())) {
                Intent intent = new Intent(NotificationsActivity.this, ProfileActivity.class);
                intent.putExtra("id", notification.getUser().getId());
                startActivity(intent);
            }
            else if ("like".equalsIgnoreCase(notification.getKind())) {
                Intent intent = new Intent(NotificationsActivity.this, BloxActivity.class);
                intent.putExtra("id", notification.getTargetBlox().getId());
                intent.putExtra("user", notification.getUser());
                startActivity(intent);
            }
            else if ("blox".equalsIgnoreCase(notification.getKind())) {
                Intent intent = new Intent(NotificationsActivity.this, BloxActivity.class);
                intent.putExtra("id", notification.getBlox().getId());
                intent.putExtra("user", notification.getUser());
                startActivity(intent);
            }
        }
    }
}
