/*
 * Tests two Utils colour helpers: each listed base colour multiplied by 0.9 through
 * colorWithLightMultiply must equal its shaded colour exactly, and replaceBitmapColor must
 * recolour only exact matches in a separate result bitmap.
 */
package com.syroza.leblox;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The avatar preview recolours template pixels: the shaded templates that EditorAvatar2dActivity
 * names are colorWithLightMultiply(template, 0.9), and only exact template pixels change.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void shadedTemplatesOfThe2dPreviewAreTheLightMultiplyOfTheirBase() {
		// Each pair is {base, shaded}; the base string also serves as the assertion message.
		String[][] pairs = {{"#FFCC99", "#e5b88a"}, {"#E69E55", "#cf8e4c"}, {"#E5662F", "#ce5c2a"},
				{"#BA1921", "#a7161e"}};
		for (String[] pair : pairs) {
			// Ints are compared exactly, so any rounding difference in the multiply fails the
			// test.
			assertEquals(pair[0], Color.parseColor(pair[1]),
					Utils.colorWithLightMultiply(Color.parseColor(pair[0]), 0.9));
		}
	}

	@Test
	public void replaceBitmapColorChangesOnlyExactPixelsOfACopy() {
		int template = Color.parseColor("#FFCC99");
		// Differs from the template only by one unit in blue, so a loose colour match would catch
		// it.
		int near = Color.parseColor("#FFCC98");
		Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		source.setPixel(0, 0, template);
		source.setPixel(1, 0, near);

		Bitmap result = Utils.replaceBitmapColor(source, template, Color.BLUE);

		assertEquals(Color.BLUE, result.getPixel(0, 0));
		assertEquals(near, result.getPixel(1, 0));
		// The source keeps its pixel, so the result must be a separate bitmap.
		assertEquals(template, source.getPixel(0, 0));
	}
}
