/*
 * Checks the two routes into creating a blox. On the creation choice screen, freestyle leads to
 * the prefab screen and avatar leads to the avatar sex editor. The prefab screen lays out one logo
 * row plus one grid per partner. Tapping a prefab starts the freestyle editor, whose LoadBloxData
 * command recorded by SceneStandIn must hold that prefab's cells, while the new-blox button starts
 * the editor without a "prefabID". localBlox is a helper that the editor tests reuse to read a
 * stored row back by id.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.SceneStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Creating a blox: the creation choice and the prefab screen on general.sql. */
@RunWith(RobolectricTestRunner.class)
public class CreateBloxTest {

    @Before
    public void freshManager() throws Exception {
        // BloxManager keeps the first context it is given; each test has a new application.
        Field instance = BloxManager.class.getDeclaredField("_instance");
        // setAccessible lets reflection write the field whatever its visibility; passing null as
        // the target works because _instance is static, and the null value makes the next
        // getInstance take the current application.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void creationChoiceOpensFreestyleOrAvatar() {
        CreateBloxActivity activity = Robolectric.buildActivity(CreateBloxActivity.class).setup().get();
        // The two clicks are checked in order, and each getNextStartedActivity call consumes
        // exactly one intent.
        activity.findViewById(R.id.freestyle).performClick();
        assertEquals(CreateFromPrefabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.avatar).performClick();
        assertEquals(EditorAvatarSexeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prefabScreenListsEachPartnersPrefabsAndStartsTheEditor() {
        CreateFromPrefabActivity activity = Robolectric.buildActivity(CreateFromPrefabActivity.class).setup().get();
        LinearLayout prefabs = (LinearLayout) activity.findViewById(R.id.prefabs);
        // A logo row then a grid per partner: the two of general.sql, then the built-in "Le Blox" (id 0).
        assertEquals(6, prefabs.getChildCount());
        // Six children means three partners times a logo row plus a grid, so the grids sit at
        // indexes 1, 3 and 5 and the logos at the even ones.
        assertEquals(Arrays.asList("Robot"), names((ExpandableHeightGridView) prefabs.getChildAt(1)));
        assertEquals(Arrays.asList("Arbre"), names((ExpandableHeightGridView) prefabs.getChildAt(3)));
        ExpandableHeightGridView leBlox = (ExpandableHeightGridView) prefabs.getChildAt(5);
        assertEquals(Arrays.asList("Cube", "Tour"), names(leBlox));

        // Position 1 of the built-in grid is "Tour", the second of its names, so the editor is
        // expected to load that prefab's four cells.
        leBlox.performItemClick(null, 1, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorFreestyleActivity.class.getName(), editor.getComponent().getClassName());
        // The editor opens on the prefab's data (the Unity stand-in records the command).
        SceneStandIn.received.clear();
        // The editor is built from the captured intent, and the main looper is drained so that any
        // command queued during setup reaches SceneStandIn.received before the check.
        Robolectric.buildActivity(EditorFreestyleActivity.class, editor).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SceneStandIn.received.contains("ExternalInterface/receive/LoadBloxData-"
                + "[[0,0,0,FF1E88E5,0],[0,1,0,FF1E88E5,0],[0,2,0,FF1E88E5,0],[0,3,0,FF1E88E5,0]]"));

        activity.findViewById(R.id.new_blox).performClick();
        // The new-blox button also starts an activity, but its intent must not name a prefab.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("prefabID"));
    }

    /**
     * Reads a row back by id with a short-lived BloxDatabaseManager; the editor tests use it to
     * check what a save stored.
     */
    static BloxModel localBlox(long id) {
        BloxDatabaseManager db = new BloxDatabaseManager(RuntimeEnvironment.getApplication());
        BloxModel blox = db.getBloxByID(id);
        db.close();
        return blox;
    }

    /**
     * Builds each item view from the adapter, with no recycled view, and reads its name TextView,
     * so the result does not depend on what the grid has laid out on screen.
     */
    private static List<String> names(ExpandableHeightGridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
