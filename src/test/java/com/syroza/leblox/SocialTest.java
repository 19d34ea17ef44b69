/*
 * Robolectric tests that drive the profile, follow, feed, search and profile-picture screens
 * against a local ApiServer started fresh for each test. setUp logs the shared CurrentUser out,
 * starts the server and registers Bob through server.call. Ann is registered through appPost,
 * which goes through RestClient, so requests the app makes later carry her session. Replies arrive
 * asynchronously, so most steps poll with ApiServer.await before asserting. setList and shown
 * mimic a recycled list row: they write an activity's private list by reflection and plant a known
 * bitmap to compare by identity. tearDown logs out again and stops the server, so no login or
 * server data carries into the next test.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.applidium.headerlistview.HeaderListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Profiles, follows, follower lists, the feeds and search, against the replacement server with
 * two users: "Ann Lee" uses the app, "Bob Builder" acts through the server's HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only the users and blox it
     * creates.
     */
    private ApiServer server;
    /**
     * Bob's pid from his register reply; used as the profile id to open and as the follow target.
     */
    private String bob;

    @Before
    public void setUp() throws Exception {
        // CurrentUser.instance is shared across tests, so a login left over from an earlier test
        // would otherwise make screens act as that user.
        CurrentUser.instance.logout();
        server = ApiServer.start();
        // The form body is URL-encoded by hand: %40 is '@' and '+' is a space.
        bob = new JSONObject(server.call("POST", "/user/register",
                "email=bob%40example.com&name=Bob+Builder&pass=pw&pass_confirm=pw&tos=1")).getString("pid");
        // Only the website is set; it is what the link on his profile later opens as an
        // ACTION_VIEW intent.
        server.call("POST", "/user/infos", "description=&location=&website=http%3A%2F%2Fbob.example");
    }

    @After
    public void tearDown() throws Exception {
        CurrentUser.instance.logout();
        server.stop();
    }

    /** A request through the app's own client (and so its session cookie); returns the reply. */
    static JSONObject appPost(String path, String... form) throws Exception {
        // A one-element array, because the anonymous handler may only capture effectively final
        // locals but must hand the reply back.
        final JSONObject[] reply = new JSONObject[1];
        RequestParams p = new RequestParams();
        // form is read as key, value pairs; for example ("name", "Pont", "hashtags", "") gives two
        // params, and an odd count throws on form[i + 1].
        for (int i = 0; i < form.length; i += 2) p.put(form[i], form[i + 1]);
        RestClient.getInstance(RuntimeEnvironment.getApplication()).post(path, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                reply[0] = response;
            }
        });
        // Only a successful JSON-object reply fills reply[0]; any other outcome leaves it null, so
        // await reports failure and the test stops here.
        assertTrue(ApiServer.await(() -> reply[0] != null));
        return reply[0];
    }

    /** Registers Ann through the app's client, so the app holds her session, and logs her in. */
    private static String annInApp() throws Exception {
        JSONObject ann = appPost("/user/register", "email", "ann@example.com", "name", "Ann Lee", "pass", "pw",
                "pass_confirm", "pw", "tos", "1");
        // The register reply itself serves as the user JSON for the local login.
        CurrentUser.instance.login(ann);
        return ann.getString("pid");
    }

    private String bobPublishes(String name, String hashtags) throws Exception {
        // name and hashtags go into the form as given, so callers pass values already encoded,
        // such as "%23castle+%23medieval".
        return new JSONObject(server.call("POST", "/blox", "name=" + name + "&hashtags=" + hashtags)).getString("pid");
    }

    private ProfileActivity profile(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("id", id);
        // setup() runs the activity through create, start and resume, which is when it sends its
        // profile request.
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        final Field user = ProfileActivity.class.getDeclaredField("user");
        user.setAccessible(true);
        // Waits until the private user field has been filled by the reply, so assertions read
        // loaded views and not the empty layout.
        assertTrue(ApiServer.await(() -> user.get(activity) != null));
        return activity;
    }

    /** The list's header view (position 0), where the tabs are. */
    private static View header(ListView rows) {
        // Callers click and read tabs on the returned view, so they rely on position 0 giving back
        // the header that is on screen.
        return rows.getAdapter().getView(0, null, rows);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets a private list of an activity, as a reply to its request would. */
    private static void setList(Activity activity, String field, Object list) throws Exception {
        // getDeclaredField does not see inherited fields, so the field must be declared on the
        // activity's own class.
        Field f = activity.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // The adapter is not notified; callers then call getView directly, which reads the new
        // list.
        f.set(activity, list);
    }

    /** Shows a picture in an image view of a row, as an earlier binding of that row would. */
    private static Bitmap shown(View row, int id) {
        // A fresh bitmap is a unique object, so an identity comparison later shows whether the row
        // still holds it.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ((ImageView) row.findViewById(id)).setImageBitmap(picture);
        return picture;
    }

    private static Object picture(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // A BitmapDrawable is unwrapped so == can match what shown planted; any other drawable, or
        // null, is returned as is and never matches.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : d;
    }

    private static Intent started(Activity activity, String className) {
        // Each call takes the next started intent off the queue, so calls must follow the order in
        // which screens were started; with none queued, getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ownProfileShowsLocalAndPublishedBloxAndRefreshes() throws Exception {
        String ann = annInApp();
        // One blox saved only on the device, and one published through the app's client so that
        // Ann owns it.
        BloxPageTest.saveLocalBlox("Maison");
        String pont = appPost("/blox", "name", "Pont", "hashtags", "").getString("pid");
        ProfileActivity activity = profile(ann);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);

        assertEquals("Local (1)", text(activity, R.id.local_selector_text));
        assertEquals("Published (1)", text(activity, R.id.distant_selector_text));
        assertEquals(View.GONE, activity.findViewById(R.id.follow_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.description).getVisibility());
        // The local grid holds two cells for one local blox: position 0 starts CreateBloxActivity,
        // and position 1 opens the saved blox with a bloxID extra.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        started(activity, CreateBloxActivity.class.getName());
        grid.performItemClick(null, 1, 1);
        assertTrue(started(activity, BloxActivity.class.getName()).hasExtra("bloxID"));

        // Ann's description, given through the server, shows after a pull-to-refresh.
        appPost("/user/infos", "description", "Builder of towers", "location", "", "website", "");
        // The description was changed after the screen loaded, so it shows only once the refresh
        // reply arrives.
        activity.onRefresh();
        assertTrue(ApiServer.await(() -> activity.findViewById(R.id.description).getVisibility() == View.VISIBLE));
        assertEquals("Builder of towers", text(activity, R.id.description));
        // Her location is empty, so the place view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.place).getVisibility());

        activity.findViewById(R.id.distant_selector).performClick();
        // The selected tab is disabled and the other one enabled again.
        assertFalse(activity.findViewById(R.id.distant_selector).isEnabled());
        assertTrue(activity.findViewById(R.id.local_selector).isEnabled());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Published blox open with an "id" extra, while local ones use "bloxID".
        assertEquals(pont, started(activity, BloxActivity.class.getName()).getStringExtra("id"));

        // Opened with no id, as the profile tab is, it is still her loaded profile.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("showToolbar", true);
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class, tab).setup().get();
        // With no id extra, the profile falls back to the logged-in user and loads her counts.
        assertTrue(ApiServer.await(() -> text(own, R.id.distant_selector_text).equals("Published (1)")));
    }

    @Test
    public void followShowsInCountsOnBothSidesAndInTheLists() throws Exception {
        String ann = annInApp();
        bobPublishes("Tour", "castle");
        ProfileActivity bobsPage = profile(bob);
        // On someone else's profile the local/published selectors are hidden, and the grid lists
        // only his published blox.
        assertEquals(View.GONE, bobsPage.findViewById(R.id.profile_selectors).getVisibility());
        assertEquals(1, ((GridView) bobsPage.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("0", text(bobsPage, R.id.followers_count));

        bobsPage.findViewById(R.id.link).performClick();
        Intent site = shadowOf(bobsPage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://bob.example", site.getDataString());

        ToggleButton follow = (ToggleButton) bobsPage.findViewById(R.id.follow_button);
        follow.performClick();
        assertTrue(ApiServer.await(() -> text(bobsPage, R.id.followers_count).equals("1")));
        assertTrue(follow.isChecked());
        // Bob's side on the server, and Ann's own profile.
        assertEquals(1, new JSONObject(server.call("GET", "/users/" + bob, null)).getJSONArray("followers").length());
        // Ann's own profile shows whom she follows in favorites_count.
        assertEquals("1", text(profile(ann), R.id.favorites_count));

        // Bob's followers list shows Ann, and her row opens her profile.
        bobsPage.findViewById(R.id.followers_button).performClick();
        Intent list = started(bobsPage, FavoritesActivity.class.getName());
        // The list type travels as the enum's ordinal; -1 would mean the extra is missing.
        assertEquals(FavoritesActivity.FavoritesType.FOLLOWERS.ordinal(), list.getIntExtra("type", -1));
        FavoritesActivity followers = Robolectric.buildActivity(FavoritesActivity.class, list).setup().get();
        ListView rows = (ListView) followers.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.username)).getText().toString());
        rows.performItemClick(row, 0, 0);
        assertEquals(ann, started(followers, ProfileActivity.class.getName()).getStringExtra("id"));

        // A second tap on the checked toggle unfollows, bringing both counts back to 0.
        follow.performClick();
        assertTrue(ApiServer.await(() -> text(bobsPage, R.id.followers_count).equals("0")));
        assertEquals(0, new JSONObject(server.call("GET", "/users/" + bob, null)).getJSONArray("followers").length());

        // Bob follows Ann: once the app starts again, her own profile counts him.
        server.call("POST", "/users/" + ann + "/follow", "");
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ApiServer.await(() -> CurrentUser.instance.getUser().getFollowersCount() == 1));
        assertEquals("1", text(profile(ann), R.id.followers_count));
    }

    @Test
    public void refusedOrLoggedOutFollowRevertsTheToggle() throws Exception {
        // Logged out, the tap only opens the welcome screen.
        ProfileActivity page = profile(bob);
        ToggleButton toggle = (ToggleButton) page.findViewById(R.id.follow_button);
        // With no one logged in, the toggle does not stay checked, and the tap starts
        // WelcomeActivity.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        started(page, WelcomeActivity.class.getName());

        // Logged in on the device, but the server holds no session for this user: it refuses.
        CurrentUser.instance.login(new JSONObject().put("pid", "999").put("name", "Ghost"));
        ProfileActivity bobsPage = profile(bob);
        ToggleButton follow = (ToggleButton) bobsPage.findViewById(R.id.follow_button);
        follow.performClick();
        // The toggle is checked at once, before any reply; the refusal unchecks it and hides the
        // progress bar.
        assertTrue(follow.isChecked());
        assertTrue(ApiServer.await(() -> !follow.isChecked() && bobsPage.progressBar.getVisibility() != View.VISIBLE));
        assertEquals("0", text(bobsPage, R.id.followers_count));
        assertEquals(0, new JSONObject(server.call("GET", "/users/" + bob, null)).getJSONArray("followers").length());
    }

    @Test
    public void feedsShowFollowsAndBloxAndOpenThem() throws Exception {
        String ann = annInApp();
        // Bob follows Ann, which gives her a notification; Ann then follows Bob so that his later
        // blox reach her news feed.
        server.call("POST", "/users/" + ann + "/follow", "");
        ProfileActivity bobsPage = profile(bob);
        bobsPage.findViewById(R.id.follow_button).performClick();
        assertTrue(ApiServer.await(() -> text(bobsPage, R.id.followers_count).equals("1")));
        String tour = bobPublishes("Tour", "castle");

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        HeaderListView list = (HeaderListView) activity.findViewById(R.id.listview);
        ListView rows = list.getListView();
        // Header plus Bob's follow.
        assertTrue(ApiServer.await(() -> rows.getAdapter().getCount() == 2));
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Bob Builder", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals("s'est abonné à vos Blox", ((TextView) row.findViewById(R.id.action)).getText().toString());
        // The tab being shown is disabled.
        assertFalse(header(rows).findViewById(R.id.notifications).isEnabled());
        rows.performItemClick(row, 1, 1);
        assertEquals(bob, started(activity, ProfileActivity.class.getName()).getStringExtra("id"));
        // The list header is not a row.
        rows.performItemClick(header(rows), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // News: what Bob, whom Ann follows, published, and not whom he followed.
        header(rows).findViewById(R.id.newsfeed).performClick();
        assertEquals("NEWS FEED", ((TextView) header(rows).findViewById(R.id.title)).getText().toString());
        // Again header plus one row: Tour, published by Bob, appears in the news feed, and his
        // follow of Ann does not.
        assertTrue(ApiServer.await(() -> rows.getAdapter().getCount() == 2));
        row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.blox_image_view).getVisibility());
        rows.performItemClick(row, 1, 1);
        Intent blox = started(activity, BloxActivity.class.getName());
        assertEquals(tour, blox.getStringExtra("id"));
        // The avatar has its own click, which opens the poster's profile rather than the blox.
        row.findViewById(R.id.image_view).performClick();
        assertEquals(bob, started(activity, ProfileActivity.class.getName()).getStringExtra("id"));

        // Bob's row reused for an entry with no kind, by a user with no picture, shows neither of his.
        Bitmap bobs = shown(row, R.id.image_view);
        // The entry has no kind and its user has no picture; org.json accepts the single-quoted
        // JSON.
        setList(activity, "newsfeedData", Arrays.asList(new FeedModel(new JSONObject("{'id':'9','user':{'pid':'5','name':'Zoe'}}"))));
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.action)).getText().toString());
        assertFalse(bobs == picture(row, R.id.image_view));
    }

    @Test
    public void searchFindsAUserAndAHashtag() throws Exception {
        // %23 is '#' and '+' a space, so the blox carries the two hashtags castle and medieval.
        String tour = bobPublishes("Tour", "%23castle+%23medieval");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.listview);
        EditText field = (EditText) header(rows).findViewById(R.id.search);

        // A space and a '#' go through the path encoded.
        field.setText("bob builder");
        // Only the key-down Enter event is sent; the search field acts on it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(ApiServer.await(() -> rows.getAdapter().getCount() == 2));
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Bob Builder", ((TextView) row.findViewById(R.id.username)).getText().toString());
        rows.performItemClick(row, 1, 1);
        assertEquals(bob, started(activity, ProfileActivity.class.getName()).getStringExtra("id"));
        // His row reused for a user with no picture does not keep his.
        Bitmap bobs = shown(row, R.id.userpicture);
        // The reused row gets a user without a picture, and must not keep Bob's.
        setList(activity, "users", Arrays.asList(new UserModel(new JSONObject("{'pid':'5','name':'Zoe'}"))));
        assertFalse(bobs == picture(rows.getAdapter().getView(1, row, rows), R.id.userpicture));

        field.setText("#medieval");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search text is set first, then the keywords tab switches to the hashtag search,
        // whose result is awaited.
        header(rows).findViewById(R.id.keywords).performClick();
        assertTrue(ApiServer.await(() -> rows.getAdapter().getCount() == 2));
        row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Tour", ((TextView) row.findViewById(R.id.blox_name)).getText().toString());
        assertEquals("Bob Builder", ((TextView) row.findViewById(R.id.username)).getText().toString());
        rows.performItemClick(row, 1, 1);
        Intent blox = started(activity, BloxActivity.class.getName());
        assertEquals(tour, blox.getStringExtra("id"));
        // The blox intent also carries the owner as a parcelable UserModel.
        assertEquals(bob, ((UserModel) blox.getParcelableExtra("user")).getId());

        // The row reused for a blox with no owner and no picture keeps neither of the last one's.
        Bitmap owner = shown(row, R.id.userpicture), tours = shown(row, R.id.blox_image_view);
        // The replacement blox has neither owner nor picture, so the reused row must clear both
        // the owner's name and the two images.
        setList(activity, "hashtags", Arrays.asList(new BloxModel(new JSONObject("{'pid':'7','name':'Mur'}"))));
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertFalse(owner == picture(row, R.id.userpicture));
        assertFalse(tours == picture(row, R.id.blox_image_view));
    }

    @Test
    public void publishedBloxReachesOnlyTheOwnOpenProfile() throws Exception {
        String ann = annInApp();
        ProfileActivity bobsPage = profile(bob);
        ProfileActivity own = profile(ann);
        BloxModel blox = new BloxModel();
        blox.setName("Pont");
        // The post happens inside the test, and the assertions right after it expect both profiles
        // already updated.
        LBXApplication.notificationsCenter.post(blox);
        // Bob's profile ignores the post, because it is not the logged-in user's page.
        assertEquals(0, ((GridView) bobsPage.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("Published (1)", text(own, R.id.distant_selector_text));
        // The posted blox counts as published only; the local count stays at 0.
        assertEquals("Local (0)", text(own, R.id.local_selector_text));
    }

    @Test
    public void profilePictureZoomsAndCropsAFrame() throws Exception {
        // With no picture to crop, validate leaves the frame empty.
        ProfilePictureActivity empty = Robolectric.buildActivity(ProfilePictureActivity.class).setup().get();
        empty.findViewById(R.id.btn_validate).performClick();
        // With no picture loaded, validate sets no image on the frame.
        assertNull(((ImageView) empty.findViewById(R.id.final_view)).getDrawable());

        // A 64 px picture: the 160 dp frame only fits once it is zoomed in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePictureActivity.class)
                .putExtra("picture", "android.resource://com.syroza.leblox/" + R.drawable.img_noaccount);
        ProfilePictureActivity activity = Robolectric.buildActivity(ProfilePictureActivity.class, intent).setup().get();
        TouchImageView picture = (TouchImageView) activity.findViewById(R.id.picture);
        // The view is laid out to 480x480 so the zoom has a size to work from; an unlaid view is
        // 0x0.
        picture.layout(0, 0, 480, 480);
        ImageView frame = (ImageView) activity.findViewById(R.id.final_view);
        activity.findViewById(R.id.btn_validate).performClick();
        // At the starting zoom the frame does not fit inside the picture, so validate still leaves
        // the frame empty.
        assertNull(frame.getDrawable());

        // Two fingers moving apart zoom in.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need distinct ids; the first keeps the default 0.
        ids[1].id = 1;
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            // Each finger sits spread px from the centre, so their distance grows from 200 px at
            // step 0 to 800 px at step 10, a ratio of 4.
            float spread = 100 + 30 * step;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = 240 - spread; a.y = 240; b.x = 240 + spread; b.y = 240;
            // Step 0 puts one finger down, step 1 adds pointer index 1 (the index is shifted into
            // the action bits), and the steps after it are moves.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1
                    ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // At step 0 only the first coordinate set is read.
            int count = step == 0 ? 1 : 2;
            // Both events share the same down time and are spaced 20 ms apart; the trailing
            // arguments are meta state, button state, x/y precision 1, device, edge flags, source
            // and flags.
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, count, ids,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The fingers spread by a factor of 4, and the check only needs the zoom past 2.5.
        assertTrue(picture.getCurrentZoom() > 2.5f);

        activity.findViewById(R.id.btn_validate).performClick();
        Bitmap framed = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The cropped bitmap is the 160 dp frame converted to pixels at the test display's
        // density, square on both sides.
        int side = (int) Utils.convertDpToPixel(160, activity);
        assertEquals(side, framed.getWidth());
        assertEquals(side, framed.getHeight());
    }
}
