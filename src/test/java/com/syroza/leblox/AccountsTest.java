/*
 * Drives the account screens under Robolectric against a fresh stub API process for each test.
 * Each test builds activities, types into their fields and clicks, then reads text colours,
 * visibility, toasts, started intents and the user JSON kept in preferences. setUp starts the
 * server, clears CurrentUser and registers Ann through the helper's own HTTP connection, so every
 * test begins with that one account and no logged-in user. Replies to the app's requests arrive on
 * the main looper, so checks after a network step go through ApiServer.await. await idles the
 * looper until a condition holds, or gives up after about 10 s.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each run from its screen against stubs/api_server.py.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Replaced in each setUp; the session test also swaps it for a new process mid-run, so
     * tearDown stops whichever one is current.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Starting also points the app's API and image URLs at this process and drops the
        // RestClient singleton, so the app's calls in this test reach it.
        server = ApiServer.start();
        // CurrentUser.instance is shared across tests, so a user left from an earlier test is
        // cleared before anything runs.
        CurrentUser.instance.logout();
        // Ann is made through the helper's connection, not the app's, so the app stays logged out;
        // tests then log in with either her email or her name.
        server.call("POST", "/user/register", "email=ann@x.org&name=Ann&pass=pw&pass_confirm=pw&tos=1");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the shared CurrentUser again so the next test does not start logged in.
        CurrentUser.instance.logout();
        server.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static int textColor(Activity a, int id) {
        // getCurrentTextColor gives the colour drawn now, which the forms switch to red on a
        // failed check and to darkGray on a passed one.
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private static int color(Activity a, int id) {
        // Resolves a colour resource to its ARGB int so it compares directly with textColor's
        // result.
        return a.getResources().getColor(id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String stored() {
        // The empty default stands for no stored user, which the refusal paths check for.
        return LBXApplication.getInstance().getPreferences().getString("currentUser", "");
    }

    private static String started(Activity a) {
        // Robolectric hands out each started intent once, so consecutive calls see consecutive
        // starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A text of the drawer: a row's R.id.text, or at position 0 the header's R.id.username. */
    private static String drawer(HomeActivity home, int position, int id) {
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        // A fresh row from the adapter reflects its current data, whatever rows are laid out on
        // screen.
        return ((TextView) menu.getAdapter().getView(position, null, menu).findViewById(id)).getText().toString();
    }

    /** Submits the login form and waits for the reply; the app then holds a session cookie. */
    private LoginActivity login(String name, String pass) throws Exception {
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username, name);
        type(a, R.id.password, pass);
        a.findViewById(R.id.submit).performClick();
        // The reply either finishes the activity on success or shows error_view on refusal;
        // await's result is dropped, so callers check which one happened.
        ApiServer.await(() -> a.isFinishing() || shown(a, R.id.error_view));
        return a;
    }

    private RegisterActivity register(String email, String name, String pass, String conf, boolean terms) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.email, email);
        type(a, R.id.username, name);
        type(a, R.id.password, pass);
        type(a, R.id.conf_password, conf);
        ((CheckBox) a.findViewById(R.id.accept_terms_check)).setChecked(terms);
        // No wait here: local field checks show on click, and callers expecting a server reply
        // wait themselves.
        a.findViewById(R.id.submit).performClick();
        return a;
    }

    @Test
    public void welcomeLeadsToLoginWhoseSuccessStoresTheUserAndClosesWelcome() throws Exception {
        // Built before login so its drawer can be read afterwards as the screen the user returns
        // to.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.register).performClick();
        // started() consumes the register intent, so the next check sees only the login one.
        assertEquals(RegisterActivity.class.getName(), started(welcome));
        welcome.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), started(welcome));

        LoginActivity a = login("ann@x.org", "pw");
        assertTrue(a.isFinishing());
        assertEquals("Ann", new JSONObject(stored()).getString("name"));
        assertEquals("Ann", CurrentUser.instance.getUser().getName());
        assertEquals(a.getString(R.string.toast_login), ShadowToast.getTextOfLatestToast());
        // The login in a separate activity instance still finishes this welcome screen.
        assertTrue(welcome.isFinishing());
        // The Home the user comes back to offers logout and names her.
        assertEquals(home.getString(R.string.logout).toUpperCase(), drawer(home, 5, R.id.text));
        assertEquals("Ann", drawer(home, 0, R.id.username));
    }

    @Test
    public void wrongPasswordTurnsTheFieldsRedAndShowsTheError() throws Exception {
        // Logging in by name is accepted like the email; only the password is wrong here.
        LoginActivity a = login("Ann", "nope");
        assertFalse(a.isFinishing());
        assertTrue(shown(a, R.id.error_view));
        assertEquals(color(a, R.color.red), textColor(a, R.id.username));
        assertEquals(color(a, R.color.red), textColor(a, R.id.password));
        assertEquals("", stored());
    }

    @Test
    public void registerCreatesTheUserAndLogsIn() throws Exception {
        final RegisterActivity a = register("bob@x.org", "Bob", "secret", "secret", true);
        // Registration needs the server's reply, so this waits for the form to finish.
        assertTrue(ApiServer.await(() -> a.isFinishing()));
        JSONObject user = new JSONObject(stored());
        assertEquals("Bob", user.getString("name"));
        assertEquals("bob@x.org", CurrentUser.instance.getUser().getEmail());
        assertEquals(a.getString(R.string.toast_login), ShadowToast.getTextOfLatestToast());
        // The server knows Bob, and his password works.
        assertEquals("Bob", new JSONObject(server.call("GET", "/users/" + user.getString("pid"), null)).getString("name"));
        // login() builds a new LoginActivity, so this proves the server kept Bob's password.
        assertTrue(login("Bob", "secret").isFinishing());
    }

    @Test
    public void registerChecksMarkEachFailingField() throws Exception {
        // All fields empty and terms unchecked: every field, the terms label included, turns red
        // at once with no wait.
        RegisterActivity a = register("", "", "", "", false);
        int red = color(a, R.color.red);
        assertTrue(shown(a, R.id.error_view));
        for (int id : new int[]{R.id.email, R.id.username, R.id.password, R.id.conf_password, R.id.accept_terms}) {
            assertEquals(red, textColor(a, id));
        }
        // An empty field shows its hint, so the hint colour is checked too.
        assertEquals(red, ((TextView) a.findViewById(R.id.email)).getCurrentHintTextColor());

        // Only the passwords differ: they alone turn red.
        a = register("carl@x.org", "Carl", "one", "two", true);
        assertTrue(shown(a, R.id.error_view));
        assertEquals(red, textColor(a, R.id.password));
        assertEquals(red, textColor(a, R.id.conf_password));
        // darkGray marks a field that passed its check.
        assertEquals(color(a, R.color.darkGray), textColor(a, R.id.email));
        assertEquals(color(a, R.color.darkGray), textColor(a, R.id.accept_terms));

        // A malformed address, or terms left unchecked, each stop the form alone.
        a = register("carl-at-x", "Carl", "pw", "pw", true);
        assertEquals(red, textColor(a, R.id.email));
        assertEquals(color(a, R.color.darkGray), textColor(a, R.id.password));
        // Every field is valid and only the terms box is unchecked, yet the form still stops and
        // nothing gets stored.
        a = register("carl@x.org", "Carl", "pw", "pw", false);
        assertEquals(red, textColor(a, R.id.accept_terms));
        assertTrue(shown(a, R.id.error_view));
        assertEquals("", stored());
    }

    @Test
    public void registerRefusedByTheServerShowsTheError() throws Exception {
        // The email is new but the name Ann was registered in setUp, so only the server can refuse
        // it.
        final RegisterActivity a = register("other@x.org", "Ann", "pw", "pw", true);
        assertTrue(ApiServer.await(() -> shown(a, R.id.error_view)));
        assertFalse(a.isFinishing());
        assertEquals("", stored());
    }

    @Test
    public void logoutFromTheDrawerLogsTheUserOut() throws Exception {
        // The returned activity is not kept; only the app's session and current user matter from
        // here.
        login("Ann", "pw");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        // performItemClick needs a row view, so an adapter row stands in, with position and id
        // both 5.
        View row = menu.getAdapter().getView(5, null, menu);
        assertEquals(home.getString(R.string.logout).toUpperCase(), drawer(home, 5, R.id.text));
        menu.performItemClick(row, 5, 5);

        // Logout goes through the server, so this waits until CurrentUser holds no user.
        assertTrue(ApiServer.await(() -> CurrentUser.instance.getUser() == null));
        assertEquals("", stored());
        assertEquals(home.getString(R.string.toast_logout), ShadowToast.getTextOfLatestToast());
        // Logged out, position 4 shows the upper-cased login/register label and the header name is
        // empty.
        assertEquals(home.getString(R.string.login_register).toUpperCase(), drawer(home, 4, R.id.text));
        assertEquals("", drawer(home, 0, R.id.username));
    }

    @Test
    public void sessionCheckLogsOutOnlyASessionTheServerRefuses() throws Exception {
        login("Ann", "pw");
        // A server failing for a while (503) keeps the user logged in.
        final boolean[] asked = new boolean[1];
        // Port 0 lets the system choose a free port, read back through getAddress().getPort().
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", x -> {
            byte[] body = "{\"error\":\"busy\"}".getBytes("UTF-8");
            x.sendResponseHeaders(503, body.length);
            x.getResponseBody().write(body);
            x.close();
            asked[0] = true;
        });
        busy.start();
        System.setProperty("leblox.api.url", "http://127.0.0.1:" + busy.getAddress().getPort());
        // Rebuilding RestClient makes the session check use the busy server's URL rather than the
        // stub's.
        ApiServer.resetRestClient();
        CurrentUser.instance.session(RuntimeEnvironment.getApplication());
        // The flag is set after the reply is written, so it can be true before the app has handled
        // that reply.
        assertTrue(ApiServer.await(() -> asked[0]));
        // The pause and one more idle let the 503 reply reach the main looper and be handled
        // before the stored user is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        busy.stop(0);
        // Ann is still stored, so a 503 did not log her out.
        assertEquals("Ann", new JSONObject(stored()).getString("name"));

        // The server started again holds no session: it refuses it, and the user is logged out.
        server.stop();
        // The new process holds no sessions, so the app's cookie from the first login is unknown
        // to it; start() also points the app back at the stub.
        server = ApiServer.start();
        CurrentUser.instance.session(RuntimeEnvironment.getApplication());
        assertTrue(ApiServer.await(() -> CurrentUser.instance.getUser() == null));
        assertEquals("", stored());
    }

    @Test
    public void changeEmailUpdatesTheUserAndTheStoredJson() throws Exception {
        login("Ann", "pw");
        final SettingsEmailActivity a = Robolectric.buildActivity(SettingsEmailActivity.class).setup().get();
        // The screen opens filled with the current email.
        assertEquals("ann@x.org", ((EditText) a.findViewById(R.id.email)).getText().toString());
        type(a, R.id.email, "ann@y.org");
        a.findViewById(R.id.submit).performClick();

        assertTrue(ApiServer.await(() -> a.isFinishing()));
        assertEquals("ann@y.org", CurrentUser.instance.getUser().getEmail());
        assertEquals("ann@y.org", new JSONObject(stored()).getString("email"));
        assertEquals(a.getString(R.string.toast_edit_email), ShadowToast.getTextOfLatestToast());
        // A fresh login with the new address proves the server took it.
        assertTrue(login("ann@y.org", "pw").isFinishing());
    }

    @Test
    public void changeEmailChecks() throws Exception {
        login("Ann", "pw");
        // Tom is registered on the helper's own cookie, separate from the app's, so Ann stays the
        // app's user.
        server.call("POST", "/user/register", "email=taken@x.org&name=Tom&pass=pw&pass_confirm=pw&tos=1");

        // The same address, whatever its case, closes the screen.
        SettingsEmailActivity a = Robolectric.buildActivity(SettingsEmailActivity.class).setup().get();
        type(a, R.id.email, "ANN@x.org");
        a.findViewById(R.id.submit).performClick();
        assertTrue(a.isFinishing());

        // A bad address turns red; one the server refuses shows the error.
        final SettingsEmailActivity b = Robolectric.buildActivity(SettingsEmailActivity.class).setup().get();
        type(b, R.id.email, "not an email");
        b.findViewById(R.id.submit).performClick();
        // A malformed address is caught on the screen: the field turns red and the screen stays
        // open.
        assertEquals(color(b, R.color.red), textColor(b, R.id.email));
        assertFalse(b.isFinishing());
        type(b, R.id.email, "taken@x.org");
        b.findViewById(R.id.submit).performClick();
        assertTrue(ApiServer.await(() -> shown(b, R.id.error_view)));
        // The taken address passes the local check, so the field goes back to darkGray while the
        // server's refusal shows error_view.
        assertEquals(color(b, R.color.darkGray), textColor(b, R.id.email));
        // The refused change leaves the stored email as it was.
        assertEquals("ann@x.org", new JSONObject(stored()).getString("email"));
    }

    @Test
    public void profileSettingsSaveDescriptionLocationAndWebsite() throws Exception {
        login("Ann", "pw");
        Intent own = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("id", CurrentUser.instance.getUser().getId());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, own).setup().get();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_profile));
        // The edit screen is started for a result; its intent both builds the settings activity
        // and is passed back with the result.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Waits until loading ends: the progress bar is hidden, and the description stays hidden
        // while Ann has none.
        assertTrue(ApiServer.await(() -> !shown(profile, R.id.description) && profile.progressBar.getVisibility() != View.VISIBLE));

        final ProfileSettingsActivity a = Robolectric.buildActivity(ProfileSettingsActivity.class, edit).setup().get();
        type(a, R.id.description, "Builder");
        type(a, R.id.location, "Lyon");
        type(a, R.id.website, "http://ann.example");
        // Saving is a menu action, so it is invoked directly through a RoboMenuItem.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_profile));

        assertTrue(ApiServer.await(() -> a.isFinishing()));
        UserModel me = CurrentUser.instance.getUser();
        assertEquals("Builder", me.getDescription());
        assertEquals("Lyon", new JSONObject(stored()).getString("location"));
        // Read back through the helper's connection to see what the server itself stored.
        JSONObject onServer = new JSONObject(server.call("GET", "/users/" + me.getId(), null));
        assertEquals("http://ann.example", onServer.getString("website"));
        assertEquals("Builder", onServer.getString("description"));
        // Back on the profile, the new texts show at once.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(shown(profile, R.id.description));
        assertEquals("Lyon", ((TextView) profile.findViewById(R.id.place)).getText().toString());
    }

    @Test
    public void settingsListOpensEmailAndPasswordScreens() throws Exception {
        login("Ann", "pw");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Exactly two rows: email at position 0, password at 1.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(SettingsEmailActivity.class.getName(), started(a));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(SettingsPasswordActivity.class.getName(), started(a));
    }

    @Test
    public void termsSuggestionsAndPasswordScreensOpen() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The help control on the register form starts the terms screen.
        register.findViewById(R.id.help).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        TermsActivity t = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        // Robolectric's WebView shadow records the last URL it was asked to load.
        assertTrue(shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl().contains("terms_of_use"));
        assertEquals(t.getString(R.string.terms_title).toUpperCase(), ((TextView) t.findViewById(R.id.page_title)).getText());

        SuggestionsActivity s = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        assertEquals(s.getString(R.string.suggestions_field).toUpperCase(), ((TextView) s.findViewById(R.id.field_title)).getText());
        // Opening suggestions starts no other activity.
        assertNull(shadowOf(s).getNextStartedActivity());
        // The password screen opens and stays open even though no user is logged in here.
        assertFalse(Robolectric.buildActivity(SettingsPasswordActivity.class).setup().get().isFinishing());
    }
}
