/*
 * Drives EditorFreestyleActivity while SceneStandIn.received records every string the editor
 * sends, each one prefixed with SENT. Each test opens the editor through open(), which builds it
 * and drains the main looper, then clicks controls and checks either the last command (last,
 * click) or that given commands appear anywhere (assertSent). The "mode" and "sensitivity"
 * preferences change what the editor sends and shows. Saves are checked by reading rows back with
 * CreateBloxTest.localBlox and decoding their stored pictures. reset runs before each test, so
 * BloxManager and the recorded list start empty.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.unity3d.player.SceneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** The freestyle editor on the Unity stand-in: each control's command, and saves into db.sql. */
@RunWith(RobolectricTestRunner.class)
public class FreestyleEditorTest {
    /**
     * Every recorded command starts with this prefix; the checks compare whole strings, so a
     * command sent under any other prefix would not match.
     */
    private static final String SENT = "ExternalInterface/receive/";

    @Before
    public void reset() throws Exception {
        // BloxManager keeps the first context it is given; each test has a new application.
        Field instance = BloxManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared so that last() and assertSent only see what the current test caused.
        SceneStandIn.received.clear();
    }

    @Test
    public void opensANewBloxAndASavedOne() {
        EditorFreestyleActivity editor = open(new Intent());
        // A new blox opens the Editor level with sensitivity 5.0, a single cell and tool 0, which
        // the tools test shows is add; selection stays hidden and save stays disabled, unlike the
        // saved case below.
        assertSent("LoadLevel-Editor", "SetEditorSensitivity-5.0", "LoadBloxData-[[0,0,0,FFFFFFFF,0]]", "SetEditorTool-0");
        assertEquals(View.GONE, editor.findViewById(R.id.selection).getVisibility());
        assertFalse(editor.findViewById(R.id.save).isEnabled());

        // A saved blox, in expert mode: its data is loaded and the pen tool chosen
        long id = storedBlox("Maison", "[[1,2,3,FF00FF00,0]]");
        // With "mode" true the opening tool becomes 2, the same tool the settings test expects
        // once mode is checked, and selection becomes visible.
        prefs().put("mode", true);
        // Cleared between the two opens so that assertSent cannot pass on commands left by the
        // first editor.
        SceneStandIn.received.clear();
        editor = open(new Intent().putExtra("bloxID", id));
        assertSent("LoadBloxData-[[1,2,3,FF00FF00,0]]", "SetEditorTool-2");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selection).getVisibility());
        assertTrue(editor.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void toolsUndoAndRedoSendTheirCommands() {
        EditorFreestyleActivity editor = open(new Intent());
        // buttons and commands are parallel arrays, so index i's click must leave commands[i] as
        // the last command; reordering one array without the other breaks the loop.
        int[] buttons = {R.id.remove, R.id.brush, R.id.paint, R.id.add, R.id.undo, R.id.redo};
        String[] commands = {"SetEditorTool-1", "SetEditorTool-8", "SetEditorTool-6", "SetEditorTool-0", "EditorUndo", "EditorRedo"};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            assertEquals(SENT + commands[i], last());
        }
        // The chosen tool's button is the disabled one
        assertFalse(editor.findViewById(R.id.add).isEnabled());
        // The loop chose add last, so add is the disabled button, while paint, chosen earlier, is
        // enabled again.
        assertTrue(editor.findViewById(R.id.paint).isEnabled());
    }

    @Test
    public void selectionOperationsWithArrowsConfirmAndCancel() {
        // Selection only shows in expert mode, as the first test shows, so "mode" is set before
        // the editor opens.
        prefs().put("mode", true);
        EditorFreestyleActivity editor = open(new Intent());
        editor.findViewById(R.id.selection).performClick();
        assertEquals(SENT + "SetEditorTool-7", last());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.advanced_menu).getVisibility());
        // Arrows do nothing while no rotate or mirror is pending
        editor.findViewById(R.id.arrow_left).performClick();
        // The last command is still the tool switch, which proves the arrow sent nothing.
        assertEquals(SENT + "SetEditorTool-7", last());

        click(editor, R.id.advanced_cut, "EditorToolSelectionCut");
        click(editor, R.id.advanced_copy, "EditorToolSelectionCopy");
        click(editor, R.id.advanced_paste, "EditorToolSelectionPaste");
        // Undo is hidden while a paste is pending, and confirming with ok brings it back.
        assertEquals(View.GONE, editor.findViewById(R.id.undo).getVisibility());
        click(editor, R.id.ok_button, "EditorToolSelectionPasteConfirm");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.undo).getVisibility());

        // The arrows appear only after rotate is chosen; each arrow then sends the rotate command
        // for its direction, and back sends the cancel and hides the arrows again.
        click(editor, R.id.advanced_rotate, "EditorToolSelectionRotate");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.arrows).getVisibility());
        click(editor, R.id.arrow_left, "EditorToolSelectionRotateLeft");
        click(editor, R.id.arrow_top, "EditorToolSelectionRotateUp");
        click(editor, R.id.arrow_right, "EditorToolSelectionRotateRight");
        click(editor, R.id.arrow_bottom, "EditorToolSelectionRotateDown");
        click(editor, R.id.back_button, "EditorToolSelectionRotateCancel");
        assertEquals(View.GONE, editor.findViewById(R.id.arrows).getVisibility());

        // The same arrows serve mirror, where they send mirror commands and ok sends the mirror
        // confirm; move's back sends its own cancel.
        click(editor, R.id.advanced_mirror, "EditorToolSelectionMirror");
        click(editor, R.id.arrow_bottom, "EditorToolSelectionMirrorDown");
        click(editor, R.id.ok_button, "EditorToolSelectionMirrorConfirm");
        click(editor, R.id.advanced_move, "EditorToolSelectionMove");
        click(editor, R.id.back_button, "EditorToolSelectionMoveCancel");
        // Back with nothing pending sends nothing
        editor.findViewById(R.id.back_button).performClick();
        assertEquals(SENT + "EditorToolSelectionMoveCancel", last());
    }

    @Test
    public void pickingAColourAndEditingThePalette() {
        EditorFreestyleActivity editor = open(new Intent());
        ViewGroup drops = (ViewGroup) editor.findViewById(R.id.colors);
        // The colour is read before the click so that the expected command can be built. For an
        // opaque colour, Integer.toHexString gives 8 lower-case digits and substring(2) drops the
        // alpha pair: for example 0xFF43A047 gives "ff43a047", then "43a047".
        int green = ((ColorView) drops.getChildAt(3)).getColor();
        drops.getChildAt(3).performClick();
        assertEquals(SENT + "SetEditorColor-" + Integer.toHexString(green).substring(2), last());

        // Child 7, one past the seven palette colours returned later, picks no colour and instead
        // starts EditorColorsActivity.
        drops.getChildAt(7).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditorColorsActivity.class.getName(), request.getComponent().getClassName());

        // The palette screen: drop 3 selected, a grid colour replaces it
        EditorColorsActivity palette = Robolectric.buildActivity(EditorColorsActivity.class, request).setup().get();
        ((ViewGroup) palette.findViewById(R.id.colors)).getChildAt(3).performClick();
        GridView grid = (GridView) palette.findViewById(R.id.gridview);
        // On the palette screen, clicking drop 3 and then grid item 0 replaces that slot, and back
        // returns RESULT_OK.
        grid.performItemClick(null, 0, 0);
        palette.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(palette).getResultCode());
        ArrayList<Integer> colors = shadowOf(palette).getResultIntent().getIntegerArrayListExtra("colors");
        // The result carries the whole palette of seven colours, not only the changed one, and
        // slot 3 now differs from the colour picked earlier.
        assertEquals(7, colors.size());
        int red = colors.get(3);
        assertTrue(red != green);

        // receiveResult delivers the palette's result to the editor as onActivityResult would; the
        // editor must repaint drop 3 and send the new colour right away.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(palette).getResultIntent());
        assertEquals(red, ((ColorView) drops.getChildAt(3)).getColor());
        assertEquals(SENT + "SetEditorColor-" + Integer.toHexString(red).substring(2), last());
    }

    @Test
    public void settingsWriteThePreferencesTheEditorReads() {
        EditorFreestyleActivity editor = open(new Intent());
        // The settings fragment is looked up only after idle(), since it is not found by tag
        // before the looper runs.
        editor.findViewById(R.id.settings).performClick();
        idle();
        assertNotNull(editor.getFragmentManager().findFragmentByTag(EditorsMenuFragment.FRAGMENT_SETTINGS));

        ((CheckBox) editor.findViewById(R.id.mode)).setChecked(true);
        // Checking the box writes "mode" at once, switches add to tool 2 and shows selection.
        assertTrue(prefs().getBoolean("mode", false));
        // Add becomes pen add, and the selection tool shows
        assertEquals(SENT + "SetEditorTool-2", last());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selection).getVisibility());

        SeekBar bar = (SeekBar) editor.findViewById(R.id.sensitivity);
        // Progress 8 is stored as sensitivity 9, one more than the bar's value, and sent as the
        // float "9.0"; onStopTrackingTouch is called by hand, as a finished drag would call it.
        bar.setProgress(8);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(9, prefs().getInt("sensitivity", 5));
        assertEquals(SENT + "SetEditorSensitivity-9.0", last());
    }

    @Test
    public void tutorialShowsItsImagesBySection() {
        EditorFreestyleActivity editor = open(new Intent());
        // The tutorial pager has 20 pages; menu4 moves it to page 14 and disables itself, and that
        // page's view is an ImageView created from print_1.
        editor.findViewById(R.id.btn_tuto).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        EditorFreestyleTutoActivity tuto = Robolectric.buildActivity(EditorFreestyleTutoActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tuto.findViewById(R.id.view_pager);
        assertEquals(20, pager.getAdapter().getCount());
        tuto.findViewById(R.id.menu4).performClick();
        idle();
        assertEquals(14, pager.getCurrentItem());
        assertFalse(tuto.findViewById(R.id.menu4).isEnabled());
        // instantiateItem returns the pager's fragment for position 14, whose view is the image
        // itself.
        View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 14)).getView();
        assertEquals(R.drawable.print_1, shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId());
        tuto.findViewById(R.id.close_button).performClick();
        assertTrue(tuto.isFinishing());
    }

    @Test
    public void newBloxIsSavedAsThenSavedAgainWithBothPictures() {
        EditorFreestyleActivity editor = open(new Intent());
        // An edit in the scene marks the blox; a new blox is saved only through save as
        LBXApplication.externalInterface.sendMessage("needToSave");
        // The scene's "needToSave" message takes effect only after the looper runs, hence idle()
        // before needsToSave is read; save stays disabled for the new blox.
        idle();
        assertTrue(editor.needsToSave);
        assertFalse(editor.findViewById(R.id.save).isEnabled());

        editor.findViewById(R.id.save_as).performClick();
        idle();
        // A blank name stores nothing
        ((EditText) editor.findViewById(R.id.name)).setText("   ");
        // A name of only spaces counts as blank, so after submit the local table must still be
        // empty.
        editor.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(new BloxDatabaseManager(editor).getLocalBloxes().isEmpty());
        ((EditText) editor.findViewById(R.id.name)).setText("Mon blox");
        editor.findViewById(R.id.submit).performClick();
        idle();
        // The new row's id is read from "savedBloxID", the same preference that the prefab screen
        // reacts to.
        long id = prefs().getLong("savedBloxID", -1);
        BloxModel saved = CreateBloxTest.localBlox(id);
        assertEquals("Mon blox", saved.getName());
        // The stored data is the single cell seen on open, and its type is normal.
        assertEquals("[[0,0,0,FFFFFFFF,0]]", saved.getData());
        assertEquals(BloxModel.BloxType.BLOX_TYPE_NORMAL, saved.getType());
        // assertPictures checks that the picture is 640 wide and the thumbnail 290 high.
        assertPictures(saved);
        assertTrue(editor.findViewById(R.id.save).isEnabled());
        assertEquals(View.GONE, editor.findViewById(R.id.loader_view).getVisibility());

        // The second save captures both pictures again and updates the same row
        File capture = capture640(editor);
        // The capture file is deleted first, so its existence after the save proves that a fresh
        // 640 capture was written.
        assertTrue(capture.delete());
        editor.findViewById(R.id.save).performClick();
        idle();
        // Two 640 capture commands in all, one from save as and one from this save; the unchanged
        // id and the single local row show the save updated the row instead of inserting one.
        assertEquals(2, Collections.frequency(SceneStandIn.received, SENT + "captureScreenshot?640&640&capture640x640.png&true"));
        assertTrue(capture.exists());
        assertEquals(id, prefs().getLong("savedBloxID", -1));
        assertPictures(CreateBloxTest.localBlox(id));
        assertEquals(1, new BloxDatabaseManager(editor).getLocalBloxes().size());
    }

    @Test
    public void savedBloxIsUpdatedAndSavedAsACopy() {
        long id = storedBlox("Maison", "[[1,2,3,FF00FF00,0]]");
        EditorFreestyleActivity editor = open(new Intent().putExtra("bloxID", id));
        editor.findViewById(R.id.save).performClick();
        idle();
        // Saving a stored blox sends the camera switch, a 290 capture, the switch back and a data
        // request.
        assertSent("setCameraMode1", "captureScreenshot?290&290&capture290x290.png&true", "setCameraMode0", "getCurrentBloxData");
        BloxModel updated = CreateBloxTest.localBlox(id);
        assertEquals("Maison", updated.getName());
        assertPictures(updated);

        // Save as after a save captures both pictures again too
        assertTrue(capture640(editor).delete());
        // The 640 capture left by the save is deleted, so its return proves that save as captured
        // again.
        editor.findViewById(R.id.save_as).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.name)).setText("Maison 2");
        editor.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(capture640(editor).exists());
        long copy = prefs().getLong("savedBloxID", -1);
        // Save as stores a new row with a new id; the copy takes the new name and the same data,
        // and the original keeps its name.
        assertTrue(copy != id);
        assertEquals("Maison 2", CreateBloxTest.localBlox(copy).getName());
        assertEquals("[[1,2,3,FF00FF00,0]]", CreateBloxTest.localBlox(copy).getData());
        assertPictures(CreateBloxTest.localBlox(copy));
        assertEquals("Maison", CreateBloxTest.localBlox(id).getName());
        // The save-as page is gone, the menu is back
        assertNotNull(editor.findViewById(R.id.exit));
    }

    @Test
    public void exitClosesTheEditor() {
        EditorFreestyleActivity editor = open(new Intent());
        editor.findViewById(R.id.exit).performClick();
        idle();
        // Exit finishes the editor once the looper has run.
        assertTrue(editor.isFinishing());
    }

    private static EditorFreestyleActivity open(Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent holding only extras;
        // idle() drains whatever setup queued.
        intent.setClass(RuntimeEnvironment.getApplication(), EditorFreestyleActivity.class);
        EditorFreestyleActivity editor = Robolectric.buildActivity(EditorFreestyleActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Stored through BloxManager, typed as a prefab, so the row exists before the editor opens;
     * the tests rely only on its name and data.
     */
    private static long storedBlox(String name, String data) {
        BloxModel blox = new BloxModel();
        blox.setName(name);
        blox.setData(data);
        blox.setType(BloxModel.BloxType.BLOX_TYPE_PREFAB);
        return BloxManager.getInstance(RuntimeEnvironment.getApplication()).addLocalBlox(blox);
    }

    private static File capture640(Activity editor) {
        // Builds the capture directory by replacing every "cache" in the external cache path with
        // "tmp", then appends leblox/capture/capture640x640.png.
        return new File(editor.getExternalCacheDir().getAbsolutePath().replace("cache", "tmp") + "/leblox/capture/capture640x640.png");
    }

    private static void assertPictures(BloxModel blox) {
        // A missing image array throws NullPointerException before any assertion runs; only the
        // picture's width and the thumbnail's height are checked.
        Bitmap picture = BitmapFactory.decodeByteArray(blox.getPictureData(), 0, blox.getPictureData().length);
        Bitmap thumb = BitmapFactory.decodeByteArray(blox.getThumbData(), 0, blox.getThumbData().length);
        assertEquals(640, picture.getWidth());
        assertEquals(290, thumb.getHeight());
    }

    private static void click(Activity activity, int id, String command) {
        activity.findViewById(id).performClick();
        assertEquals(SENT + command, last());
    }

    private static String last() {
        // Returns the newest recorded command, and throws IndexOutOfBoundsException if nothing was
        // sent.
        return SceneStandIn.received.get(SceneStandIn.received.size() - 1);
    }

    private static void assertSent(String... commands) {
        for (String command : commands) {
            // Order does not matter: each command only has to appear somewhere, and the failure
            // message lists everything that was recorded.
            assertTrue(command + " in " + SceneStandIn.received, SceneStandIn.received.contains(SENT + command));
        }
    }

    private static LBXPreferences prefs() {
        return LBXApplication.getInstance().getPreferences();
    }

    private static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
