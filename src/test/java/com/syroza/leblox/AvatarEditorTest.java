package com.syroza.leblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.SceneStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The avatar editor from the sex choice to the completion screen, on avatarFeaturesDatabase.sql,
 * the placeholder art and the Unity stand-in. Each step hands the model on through a parcelled
 * intent, as between Android components.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarEditorTest {

	@Before
	public void reset() throws Exception {
		Field instance = BloxManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SceneStandIn.received.clear();
	}

	@Test
	public void manAvatarThroughEveryStep() {
		int[] clothes = colors(R.array.avatar_clothes_colors), skin = colors(R.array.skin_colors);
		int[] generic = colors(R.array.generic_colors), eye = colors(R.array.avatar_eye_colors);
		EditorAvatar2dActivity body = body(R.id.selection_m, R.id.selection_normal, R.id.selection_thin);

		// The preview shows the model's colours in place of the templates, shades included
		assertEquals(colors(R.array.avatar_shape_colors)[0], pixel(body, 0, 4, 3));
		assertEquals(clothes[0], pixel(body, 1, 3, 12));
		assertEquals(Utils.colorWithLightMultiply(clothes[3], 0.9), pixel(body, 1, 8, 16));

		// A thin chin leaves only the man's own clothes in the first section; the second one is picked
		View clothesPage = page(body, 0);
		GridView grid = (GridView) clothesPage.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		((ViewGroup) clothesPage.findViewById(R.id.features_sections_container)).getChildAt(1).performClick();
		grid.performItemClick(null, 0, 0);
		assertEquals(clothes[1], pixel(body, 1, 3, 12));

		// Colour slot 2 of the clothes, then the skin colour
		clothesPage.findViewById(R.id.colorpicker_button).performClick();
		((ViewGroup) clothesPage.findViewById(R.id.colorpicker_bottom)).getChildAt(1).performClick();
		((GridView) clothesPage.findViewById(R.id.colorpicker_gridview)).performItemClick(null, 3, 0);
		assertEquals(generic[3], pixel(body, 1, 3, 12));
		// The skin page's view made again, as a detach and attach do, still lists the colours
		page(body, 2);
		ViewPager pager = (ViewPager) body.findViewById(R.id.features_container);
		Fragment skinPage = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
		body.getSupportFragmentManager().beginTransaction().detach(skinPage).commitNow();
		body.getSupportFragmentManager().beginTransaction().attach(skinPage).commitNow();
		((ViewGroup) skinPage.getView().findViewById(R.id.colors_container)).getChildAt(2).performClick();
		assertEquals(skin[2], pixel(body, 0, 4, 3));

		// Tapping the preview shows the narrower side pictures
		body.findViewById(R.id.preview_container).performClick();
		assertEquals(0, Color.alpha(pixel(body, 1, 2, 9)));

		page(body, 3).findViewById(R.id.next_button).performClick();
		EditorAvatar3dActivity face = next(body, EditorAvatar3dActivity.class);
		assertSent("LoadLevel-AvatarEditor", "createAvatar", "setAvatarGender-0", "setAvatarSize-0", "setAvatarChin-0",
				"setAvatarFeatureColors-2-" + hex(skin[2]),
				"setAvatarFeature-1-CLOTHES_B1-clothes/clothes_b1",
				"setAvatarFeatureColors-1-" + hex(clothes[0]) + "-" + hex(generic[3]) + "-" + hex(clothes[2]) + "-" + hex(clothes[3]),
				"setAvatarFeature-4-EYE_A1-eye/eye_a1", "initAvatar");
		assertTrue(sent("SetViewPort-"));

		// The eye of the second section, then its second colour
		View eyePage = page(face, 0);
		((ViewGroup) eyePage.findViewById(R.id.features_sections_container)).getChildAt(1).performClick();
		((GridView) eyePage.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertSent("setAvatarFeature-4-EYE_B1-eye/eye_b1");
		eyePage.findViewById(R.id.colorpicker_button).performClick();
		((ViewGroup) eyePage.findViewById(R.id.colorpicker_bottom)).getChildAt(1).performClick();
		((GridView) eyePage.findViewById(R.id.colorpicker_gridview)).performItemClick(null, 5, 0);
		assertSent("setAvatarFeatureColors-4-" + hex(skin[2]) + "-" + hex(eye[0]) + "-" + hex(generic[5]));

		// Names outside 3 to 22 letters, digits, spaces, - and _ show the error and save nothing
		View savePage = page(face, 5);
		for (String bad : new String[] {"ab", "abcdefghijklmnopqrstuvw", "bob!", "café"}) {
			((EditText) savePage.findViewById(R.id.name)).setText(bad);
			savePage.findViewById(R.id.submit).performClick();
			assertEquals(bad, View.VISIBLE, savePage.findViewById(R.id.error).getVisibility());
		}
		assertFalse(sent("captureScreenshot"));

		BloxModel blox = save(face, savePage, "Max");
		// The clothes' partner 1 brings background 8
		assertEquals(1, blox.getPartnerID());
		assertEquals(8, blox.getBackgroundID());
		assertTrue(blox.isPrintable());

		// Saving again from the same editor takes both pictures again
		SceneStandIn.received.clear();
		save(face, savePage, "Max Deux");
	}

	@Test
	public void womanAvatarThroughEveryStep() {
		int[] haircut = colors(R.array.avatar_haircut_colors);
		EditorAvatar2dActivity body = body(R.id.selection_f, R.id.selection_big, R.id.selection_big);

		// Big and bold: the woman's own clothes and the shared ones of the first section
		assertEquals(2, ((GridView) page(body, 0).findViewById(R.id.gridview)).getAdapter().getCount());
		// The haircut with a hat: its brim takes hat colour 1 where the plain haircut had hair
		assertEquals(haircut[0], pixel(body, 2, 3, 1));
		((GridView) page(body, 1).findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		assertEquals(haircut[1], pixel(body, 2, 3, 1));
		// and a brim wider than haircut a1's, so the two look apart
		assertEquals(haircut[1], pixel(body, 2, 10, 1));

		page(body, 3).findViewById(R.id.next_button).performClick();
		EditorAvatar3dActivity face = next(body, EditorAvatar3dActivity.class);
		assertSent("setAvatarGender-1", "setAvatarSize-1", "setAvatarChin-2",
				"setAvatarFeature-0-HAIRCUT_A3-haircut/haircut_a3", "setAvatarFeature-7-MOUTH_A2-mouth/mouth_a2");

		// Eyebrow, nose, mouth and ear pages each send their new feature
		String[] types = {"3-EYEBROW_A3-eyebrow/eyebrow_a3", "5-NOSE_A3-nose/nose_a3",
				"7-MOUTH_A3-mouth/mouth_a3", "6-EAR_A3-ear/ear_a3"};
		for (int p = 1; p <= 4; p++) {
			((GridView) page(face, p).findViewById(R.id.gridview)).performItemClick(null, 1, 0);
			assertSent("setAvatarFeature-" + types[p - 1]);
		}

		BloxModel blox = save(face, page(face, 5), "Ann-Marie_Smith 123456");
		assertEquals(0, blox.getPartnerID());
		assertEquals(1, blox.getBackgroundID());
		// The haircut with a hat is not printable
		assertFalse(blox.isPrintable());
	}

	@Test
	public void tutorialsOpenAndCloseAndTheEditorsAskBeforeLeaving() {
		EditorAvatar2dActivity body = body(R.id.selection_f, R.id.selection_normal, R.id.selection_normal);
		body.findViewById(R.id.btn_tuto).performClick();
		EditorAvatarTuto1 tuto1 = next(body, EditorAvatarTuto1.class);
		tuto1.findViewById(R.id.view).performClick();
		assertTrue(tuto1.isFinishing());

		page(body, 3).findViewById(R.id.next_button).performClick();
		EditorAvatar3dActivity face = next(body, EditorAvatar3dActivity.class);
		face.findViewById(R.id.btn_tuto).performClick();
		EditorAvatarTuto2 tuto2 = next(face, EditorAvatarTuto2.class);
		tuto2.findViewById(R.id.view).performClick();
		assertTrue(tuto2.isFinishing());
		face.onBackPressed();
		assertFalse(face.isFinishing());

		body.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(body.isFinishing());
		body.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(body.isFinishing());
	}

	/** Sex, weight and chin screens, then the 2D editor. */
	private static EditorAvatar2dActivity body(int sex, int weight, int chin) {
		EditorAvatarSexeActivity sexe = Robolectric.buildActivity(EditorAvatarSexeActivity.class).setup().get();
		sexe.findViewById(sex).performClick();
		EditorAvatarShapeActivity shape = next(sexe, EditorAvatarShapeActivity.class);
		shape.findViewById(weight).performClick();
		EditorAvatarShapeFaceActivity chinStep = next(shape, EditorAvatarShapeFaceActivity.class);
		chinStep.findViewById(chin).performClick();
		EditorAvatar2dActivity editor = next(chinStep, EditorAvatar2dActivity.class);
		// Whatever the choices, the chin step and the 2D editor leave no trace in the back stack
		assertTrue((chinStep.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		assertTrue((editor.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		return editor;
	}

	/** Types a good name on the save page, lets the stand-in capture, and follows the completion screen. */
	private static BloxModel save(EditorAvatar3dActivity face, View savePage, String name) {
		((EditText) savePage.findViewById(R.id.name)).setText(name);
		savePage.findViewById(R.id.submit).performClick();
		assertEquals(View.INVISIBLE, savePage.findViewById(R.id.error).getVisibility());
		idle();
		assertSent("captureScreenshot?290&290&capture290x290.png&true", "captureScreenshot?640&640&capture640x700.png&true",
				"getCurrentBloxData");

		EditorAvatarComplete complete = next(face, EditorAvatarComplete.class);
		assertEquals(name, ((TextView) complete.findViewById(R.id.blox_name)).getText().toString());
		assertTrue(((ImageView) complete.findViewById(R.id.preview)).getDrawable() != null);

		BloxDatabaseManager db = new BloxDatabaseManager(complete);
		BloxModel blox = db.getLastBlox();
		db.close();
		assertEquals(BloxModel.BloxType.BLOX_TYPE_AVATAR, blox.getType());
		assertEquals(name, blox.getName());
		assertTrue(blox.getData().contains("setAvatarFeature-4-"));
		assertTrue(blox.getThumbData().length > 0);

		complete.findViewById(R.id.submit).performClick();
		BloxActivity page = next(complete, BloxActivity.class);
		// A new, cleared task: back from the blox page does not return to the editor
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(task, page.getIntent().getFlags() & task);
		assertEquals(blox.getBloxId(), page.getIntent().getLongExtra("bloxID", -1));
		assertEquals(name, ((TextView) page.findViewById(R.id.title)).getText().toString());
		return blox;
	}

	/** Starts the activity that from started, with its intent parcelled and read back. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(type.getClassLoader());
		T activity = Robolectric.buildActivity(type, copy).setup().get();
		idle();
		return activity;
	}

	private static View page(FragmentActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.features_container);
		pager.setCurrentItem(position, false);
		idle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/** A pixel of a preview layer: 0 shape, 1 clothes, 2 haircut. */
	private static int pixel(Activity body, int layer, int x, int y) {
		ViewGroup layers = (ViewGroup) body.findViewById(R.id.pictures_container);
		return ((BitmapDrawable) ((ImageView) layers.getChildAt(layer)).getDrawable()).getBitmap().getPixel(x, y);
	}

	private static int[] colors(int arrayId) {
		TypedArray array = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(arrayId);
		int[] colors = new int[array.length()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = array.getColor(i, 0);
		}
		array.recycle();
		return colors;
	}

	private static String hex(int color) {
		return Integer.toHexString(color).substring(2);
	}

	private static boolean sent(String prefix) {
		for (String command : SceneStandIn.received) {
			if (command.startsWith("ExternalInterface/receive/" + prefix)) {
				return true;
			}
		}
		return false;
	}

	private static void assertSent(String... commands) {
		for (String command : commands) {
			assertTrue(command + " in " + SceneStandIn.received,
					SceneStandIn.received.contains("ExternalInterface/receive/" + command));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
