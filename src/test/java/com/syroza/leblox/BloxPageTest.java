/*
 * Exercises the page of a blox saved on the device, using Robolectric. A row is inserted with
 * BloxDatabaseManager and its id is put in the "savedBloxID" preference, and the prefab screen
 * must then start BloxActivity with that id as "bloxID". The page's edit and publish buttons must
 * each start their screen with the same id. Back must route by the intent extras: to HomeActivity
 * after the prefab launch, to ProfileActivity when "needToBackProfileOnBack" is set, and to
 * nothing but finishing when there is no back extra.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved local blox reached from the prefab screen, its actions and where back leads. */
@RunWith(RobolectricTestRunner.class)
public class BloxPageTest {

    /**
     * Inserts a blox that has only a name and returns the row id from insertBlox. A new manager is
     * built and closed on each call, and callers pass the returned id on as the "bloxID" extra.
     */
    static long saveLocalBlox(String name) {
        BloxModel blox = new BloxModel();
        blox.setName(name);
        BloxDatabaseManager db = new BloxDatabaseManager(RuntimeEnvironment.getApplication());
        long id = db.insertBlox(blox);
        db.close();
        return id;
    }

    @Test
    public void savedBloxOpensFromThePrefabScreenWithItsActions() {
        long id = saveLocalBlox("Château");
        // The preference is set before the prefab screen is built, so its setup has already
        // started BloxActivity when getNextStartedActivity is read; without it that call would
        // return null.
        LBXApplication.getInstance().getPreferences().put("savedBloxID", id);

        CreateFromPrefabActivity prefabs = Robolectric.buildActivity(CreateFromPrefabActivity.class).setup().get();
        Intent open = shadowOf(prefabs).getNextStartedActivity();
        assertEquals(BloxActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("bloxID", -1));

        // Built from the exact intent the prefab screen fired, so the page receives the same
        // extras a real launch would.
        BloxActivity activity = Robolectric.buildActivity(BloxActivity.class, open).setup().get();
        // Cleared, so the prefab screen does not bounce back here on its next resume.
        assertEquals(-1, LBXApplication.getInstance().getPreferences().getLong("savedBloxID", -1));
        // The title shows the stored name unchanged, accented character included, and the report
        // button is GONE for this local row.
        assertEquals("Château", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.report).getVisibility());

        // getNextStartedActivity pops one queued intent per call, so the edit and publish intents
        // are checked one after the other, and both must carry the same row id.
        activity.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorFreestyleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("bloxID", -1));
        activity.findViewById(R.id.publish).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(id, publish.getLongExtra("bloxID", -1));

        // Opened from the prefab screen with no back extra set, back starts HomeActivity and also
        // finishes the page.
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeadsWhereTheExtrasSay() {
        long id = saveLocalBlox("Avatar");
        // With "needToBackProfileOnBack" true, back must start ProfileActivity and hand it the
        // "needToBackHomeOnBack" extra.
        Intent fromAvatar = new Intent(RuntimeEnvironment.getApplication(), BloxActivity.class)
                .putExtra("bloxID", id).putExtra("needToBackProfileOnBack", true);
        BloxActivity activity = Robolectric.buildActivity(BloxActivity.class, fromAvatar).setup().get();
        activity.onBackPressed();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.hasExtra("needToBackHomeOnBack"));

        // Same id but no back extra: nothing is started (the next intent is null), and the page
        // only finishes.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), BloxActivity.class).putExtra("bloxID", id);
        BloxActivity other = Robolectric.buildActivity(BloxActivity.class, plain).setup().get();
        other.onBackPressed();
        assertEquals(null, shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
