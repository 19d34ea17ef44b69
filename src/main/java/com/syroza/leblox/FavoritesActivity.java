/*
 * Reads a parcelled UserModel and a list type from the intent extras, then shows either its
 * followers or its buddies in a ListView. Rows are recycled and their pictures load asynchronously
 * through the shared ImageLoader. The click listener indexes the same list the adapter shows, so a
 * tapped position maps straight to a user whose id is passed to ProfileActivity.
 */
package com.syroza.leblox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists the followers or the favorites (buddies) of the UserModel in the "user" extra, chosen by
 * the "type" extra (a FavoritesType ordinal). A row opens that user's profile.
 */
public class FavoritesActivity extends CommonCustomActionBarActivity {

    /**
     * Callers pass the ordinal in the "type" extra, so reordering these constants changes which
     * list a caller gets.
     */
    public enum FavoritesType {FOLLOWERS, FAVORITES}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        UserModel user = getIntent().getParcelableExtra("user");
        // A missing extra gives ordinal 0, FOLLOWERS; a value outside 0 and 1 throws
        // ArrayIndexOutOfBoundsException.
        FavoritesType type = FavoritesType.values()[getIntent().getIntExtra("type", 0)];
        // Final because the click listener looks users up in this same list by position.
        final List<UserModel> users = (type == FavoritesType.FOLLOWERS) ? user.getFollowers() : user.getBuddies();

        TextView title = (TextView)findViewById(R.id.page_title);
        title.setTypeface(Utils.getMisoLight(this));
        title.setText(getString(type == FavoritesType.FOLLOWERS ? R.string.profile_followers : R.string.profile_favorites).toUpperCase());

        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<UserModel>(this, R.layout.search_users_row, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; only the name and, when present, the picture are
                // set again.
                View v = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.search_users_row, parent, false);
                UserModel row = getItem(position);
                TextView username = (TextView)v.findViewById(R.id.username);
                username.setTypeface(Utils.getMisoBold(FavoritesActivity.this));
                username.setText(row.getName());
                // Rows whose user has no image URL start no load at all.
                if (row.getImgURL() != null) {
                    // The placeholder shows while the image loads, and caching in memory and on
                    // disk avoids fetching the same picture again for each row.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(getResources().getDrawable(R.drawable.img_noaccount))
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(row.getImgURL(), (ImageView)v.findViewById(R.id.userpicture), options);
                }
                return v;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FavoritesActivity.this, ProfileActivity.class);
                // Only the id is sent, so the profile screen works from that id rather than from
                // this parcelled user.
                intent.putExtra("id", users.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
