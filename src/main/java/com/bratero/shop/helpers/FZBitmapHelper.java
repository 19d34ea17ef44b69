package com.bratero.shop.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Bitmap operations of the 2D previews.
 */
public class FZBitmapHelper {

	/**
	 * null when the file cannot be decoded
	 */
	public static Bitmap getBitmapFromFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes the file subsampled by the largest power of two that keeps it at least
	 * width x height
	 */
	public static Bitmap getScaledBitmapFromFile(Context context, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales the bitmap, keeping its proportions, to the largest size within width x height
	 */
	public static Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * The part of the bitmap at x, y of size width x height, kept within the bitmap
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
		y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
		return Bitmap.createBitmap(bitmap, x, y, Math.min(width, bitmap.getWidth() - x), Math.min(height, bitmap.getHeight() - y));
	}

	/**
	 * A copy of background with foreground drawn over it at x, y
	 */
	public static Bitmap overlayBitmaps(Bitmap background, Bitmap foreground, int x, int y) {
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(foreground, x, y, null);
		return result;
	}
}
