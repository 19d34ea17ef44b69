/*
 * Starts HomeActivity, logged out or logged in, and checks where each entry point leads: the
 * drawer rows, the drawer header, the bottom toolbar and the options menu. The drawer's length,
 * its labels and the profile's "id" extra depend on CurrentUser. loggedOut therefore resets that
 * shared login around every test. row builds a row from the adapter, label reads its text, and tap
 * clicks a row and returns the intent it started.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The launcher: drawer rows, drawer header, bottom toolbar and options menu open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	@After
	public void loggedOut() {
		CurrentUser.instance.logout();
	}

	private HomeActivity start() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private View row(HomeActivity activity, int position) {
		ListView menu = (ListView) activity.findViewById(R.id.menu_list);
		// getView with no recycled view builds the row straight from the adapter, independent of
		// what the list has laid out.
		return menu.getAdapter().getView(position, null, menu);
	}

	private String label(HomeActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.text)).getText().toString();
	}

	/** Taps a drawer row (position 0 is the header) and returns what it started. */
	private Intent tap(HomeActivity activity, int position) {
		ListView menu = (ListView) activity.findViewById(R.id.menu_list);
		// performItemClick hands the built row to the list's item click listener; the started
		// intent is popped right after.
		menu.performItemClick(row(activity, position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void drawerRowsOpenTheirScreensWhenLoggedOut() {
		HomeActivity activity = start();
		// No settings row: the settings need a user.
		assertEquals(5, ((ListView) activity.findViewById(R.id.menu_list)).getAdapter().getCount());

		// Five rows when logged out: the header, suggestions, terms, rate, and login or register
		// at position 4.
		assertEquals(SuggestionsActivity.class.getName(), tap(activity, 1).getComponent().getClassName());
		assertEquals(TermsActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
		// Rate starts no activity of its own; it fires ACTION_VIEW on a store URI for the app's
		// package.
		Intent rate = tap(activity, 3);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.syroza.leblox", rate.getDataString());
		assertEquals(WelcomeActivity.class.getName(), tap(activity, 4).getComponent().getClassName());

		// The header opens the profile, without an id while nobody is logged in.
		row(activity, 0).performClick();
		// The header row is clicked as a view, not through performItemClick; logged out, the
		// profile intent has showToolbar set and no "id".
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("showToolbar", false));
		assertNull(profile.getStringExtra("id"));
	}

	@Test
	public void loggedInDrawerOffersLogoutAndProfileGetsTheUserId() throws Exception {
		// The login JSON's "pid" becomes the id the profile receives, and its "name" becomes the
		// header's username.
		CurrentUser.instance.login(new JSONObject().put("pid", "u42").put("name", "Ann"));
		HomeActivity activity = start();
		// The settings row, then logout instead of login / register; the header names the user.
		assertEquals(SettingsActivity.class.getName(), tap(activity, 4).getComponent().getClassName());
		// When logged in, position 4 becomes settings and logout moves to 5, with its label in
		// upper case.
		assertEquals(activity.getString(R.string.logout).toUpperCase(), label(activity, 5));
		assertEquals("Ann", ((TextView) row(activity, 0).findViewById(R.id.username)).getText().toString());

		// The toolbar's profil button, with a user logged in, passes that user's pid as "id".
		activity.findViewById(R.id.profil).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("u42", profile.getStringExtra("id"));
	}

	@Test
	public void bottomToolbarMarksHomeAndOpensProfileAndNews() {
		HomeActivity activity = start();
		// Home is the current screen, so its toolbar button is disabled while news stays enabled.
		assertFalse(activity.findViewById(R.id.home).isEnabled());
		assertTrue(activity.findViewById(R.id.news).isEnabled());

		activity.findViewById(R.id.profil).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("showToolbar", false));
		// The profile is started with FLAG_ACTIVITY_NO_ANIMATION, checked by masking the intent's
		// flags.
		assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);

		activity.findViewById(R.id.news).performClick();
		assertEquals(NotificationsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsMenuOpensSearch() {
		HomeActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu is called by hand on a RoboMenu; it must add exactly one item, and
		// selecting it starts SearchActivity.
		activity.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());

		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
