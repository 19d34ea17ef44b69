/*
 * Runs the publish and report flows against an ApiServer that is started fresh for each test.
 * logIn registers a user through RestClient and logs CurrentUser in with the reply, and stop logs
 * out and stops the server. Publishing goes through PublishActivity and is checked both on the
 * server's JSON endpoints and through a Published subscriber on notificationsCenter. Reporting
 * opens BloxActivity by server id and goes on into ReportBloxActivity. Replies arrive
 * asynchronously, so checks wait with ApiServer.await or poll instead of asserting right after a
 * click.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Publishing a local blox and reporting a published one, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PublishReportTest {
    private ApiServer server;

    /**
     * Subscriber that keeps the last BloxModel posted on notificationsCenter; the publish test
     * takes the server id from it.
     */
    public static class Published {
        BloxModel blox;

        @Subscribe
        public void on(BloxModel blox) {
            this.blox = blox;
        }
    }

    @Before
    public void logIn() throws Exception {
        server = ApiServer.start();
        // A one-slot array lets the anonymous handler store the reply, which await then waits for.
        final JSONObject[] reply = new JSONObject[1];
        RequestParams p = new RequestParams();
        p.put("email", "eve@example.com");
        p.put("name", "Eve");
        p.put("pass", "pw");
        p.put("pass_confirm", "pw");
        p.put("tos", "1");
        RestClient.getInstance(RuntimeEnvironment.getApplication()).post("/user/register", p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                reply[0] = response;
            }
        });
        // assertTrue fails the setup if await gives up before the handler has stored a reply, so
        // login never runs with null.
        assertTrue(ApiServer.await(() -> reply[0] != null));
        CurrentUser.instance.login(reply[0]);
    }

    @After
    public void stop() throws Exception {
        CurrentUser.instance.logout();
        server.stop();
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20×20 ARGB bitmap encoded as PNG; its width of 20 is checked again after upload.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private int bloxCount(String user) throws Exception {
        // Counts the bloxes listed on the user's server record, which shows when the publish has
        // created its blox.
        return new JSONObject(server.call("GET", "/users/" + user, null)).getJSONArray("bloxes").length();
    }

    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static boolean shows(Activity activity, int id) {
        // An ImageView counts as showing as soon as it has any drawable.
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void localBloxIsPublishedWithTheChosenBackground() throws Exception {
        BloxModel local = new BloxModel();
        local.setName("Phare");
        local.setData("[[0,0,0,FFFF0000,0]]");
        local.setPictureData(png());
        // Stored with picture data, and it is this picture whose upload is checked later.
        long id = BloxManager.getInstance(RuntimeEnvironment.getApplication()).addLocalBlox(local);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("bloxID", id);
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Published published = new Published();
        LBXApplication.notificationsCenter.register(published);

        EditText title = (EditText) activity.findViewById(R.id.title_input);
        assertEquals("Phare", title.getText().toString());
        // With an empty title, submit shows no dialog and the button stays enabled.
        title.setText("");
        activity.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());

        // Backgrounds 1, 2 and 8 of general.sql; the last one (pale yellow) is chosen.
        ViewGroup backgrounds = (ViewGroup) activity.findViewById(R.id.backgrounds_container);
        // Three background choices are shown; choosing child 2 puts a bitmap on the background
        // view, and its corner pixel is checked.
        assertEquals(3, backgrounds.getChildCount());
        backgrounds.getChildAt(2).performClick();
        Bitmap chosen = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.background)).getDrawable()).getBitmap();
        assertEquals(0xFFFFF9C4, chosen.getPixel(0, 0));
        title.setText("Phare du soir");
        ((EditText) activity.findViewById(R.id.hashtags_input)).setText("#mer #phare");
        activity.findViewById(R.id.submit).performClick();
        // The blox is created, then the session ends before its picture is sent: the upload fails.
        String eve = CurrentUser.instance.getUser().getId();
        // Polls at most 200 times 50 ms, about 10 s, until the blox exists on the server, and only
        // then ends the session.
        for (int i = 0; i < 200 && bloxCount(eve) == 0; i++) Thread.sleep(50);
        server.call("POST", "/login", "login=eve&pass=pw");
        server.call("POST", "/logout", "");
        // After the failed upload, submit is enabled again and the dialog shows
        // publish_error_message.
        assertTrue(ApiServer.await(() -> activity.findViewById(R.id.submit).isEnabled()));
        assertEquals(activity.getString(R.string.publish_error_message), lastMessage());
        // Logged in again, a new tap sends the picture of that blox and creates no other one.
        SocialTest.appPost("/login", "login", "eve", "pass", "pw");
        // Once logged in again, the second tap must upload the picture for the blox already
        // created; the count stays at 1.
        activity.findViewById(R.id.submit).performClick();
        assertTrue(ApiServer.await(() -> activity.getString(R.string.publish_success_message).equals(lastMessage())));
        assertEquals(1, bloxCount(eve));
        LBXApplication.notificationsCenter.unregister(published);

        // The id comes from the subscriber; the server record has the new title, the local data
        // and an imgURL built from that id.
        String pid = published.blox.getId();
        JSONObject onServer = new JSONObject(server.call("GET", "/blox/" + pid, null));
        assertEquals("Phare du soir", onServer.getString("name"));
        assertEquals("[[0,0,0,FFFF0000,0]]", onServer.getString("data"));
        assertEquals("/uploads/" + pid + ".png", onServer.getString("imgURL"));
        // The upload is fetched over HTTP with the JVM's ImageIO, and its width of 20 matches
        // png().
        java.awt.image.BufferedImage upload = javax.imageio.ImageIO.read(new java.net.URL(server.url + "/uploads/" + pid + ".png"));
        assertEquals(20, upload.getWidth());
        // The "#phare" hashtag makes the blox the first result of the hashtag search.
        JSONObject found = new JSONObject(server.call("POST", "/search/hashtag/phare", null));
        assertEquals(pid, found.getJSONArray("results").getJSONObject(0).getString("pid"));
    }

    @Test
    public void publishedBloxIsReported() throws Exception {
        // A second user is registered directly on the server, and a blox is created with
        // form-encoded name, hashtag and data; the percent-encoded data is the same string checked
        // below.
        server.call("POST", "/user/register", "email=max@example.com&name=Max&pass=pw&pass_confirm=pw&tos=1");
        String pid = new JSONObject(server.call("POST", "/blox", "name=Tour&hashtags=%23tour&data=%5B%5B0%2C0%2C0%2CFF00FF00%2C0%5D%5D")).getString("pid");

        // The picture is uploaded directly, so both the page and the report screen have an image
        // to show.
        server.upload(pid, png());

        // Opened by id, as search, the feed and profiles open it: the page shows the blox's name and picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloxActivity.class).putExtra("id", pid);
        // Opened by the server "id" rather than a "bloxID"; await waits until report is enabled
        // and the picture is shown.
        BloxActivity page = Robolectric.buildActivity(BloxActivity.class, intent).setup().get();
        assertTrue(ApiServer.await(() -> page.findViewById(R.id.report).isEnabled() && shows(page, R.id.picture)));
        assertEquals("Tour", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.report).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        // The report intent carries the whole blox as a Parcelable, data included.
        BloxModel blox = report.getParcelableExtra("blox");
        assertEquals("[[0,0,0,FF00FF00,0]]", blox.getData());

        ReportBloxActivity activity = Robolectric.buildActivity(ReportBloxActivity.class, report).setup().get();
        assertEquals("Tour", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(ApiServer.await(() -> shows(activity, R.id.blox_image)));
        // Submitting without a description must show no dialog; the 200 ms sleep and idle() give a
        // reply time to arrive before that is checked.
        activity.findViewById(R.id.submit).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) activity.findViewById(R.id.description)).setText("Copie d'un autre blox");
        activity.findViewById(R.id.submit).performClick();
        assertTrue(ApiServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.report_success_message), shadowOf(dialog).getMessage().toString());
        // The neutral button of the success dialog finishes the screen, and the server's
        // report_count is then 1.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, new JSONObject(server.call("GET", "/blox/" + pid, null)).getInt("report_count"));
    }
}
