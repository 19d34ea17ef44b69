package com.syroza.leblox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fonctions utilitaires : polices, dimensions, animations, images et couleurs.
 */
public class Utils {
	private static Typeface miso;
	private static Typeface misoLight;
	private static Typeface misoBold;

	public static Typeface getMiso(Context context) {
		if (miso == null) {
			miso = Typeface.createFromAsset(context.getAssets(), "fonts/miso.otf");
		}
		return miso;
	}

	public static Typeface getMisoLight(Context context) {
		if (misoLight == null) {
			misoLight = Typeface.createFromAsset(context.getAssets(), "fonts/miso-light.otf");
		}
		return misoLight;
	}

	public static Typeface getMisoBold(Context context) {
		if (misoBold == null) {
			misoBold = Typeface.createFromAsset(context.getAssets(), "fonts/miso-bold.otf");
		}
		return misoBold;
	}

	/**
	 * Convertit des dp en pixels pour la densité de l'écran.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/**
	 * Lance l'animation animRes sur la vue, après startOffset millisecondes, et la retourne.
	 */
	public static Animation playAnimation(View view, Context context, int animRes, int startOffset) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		animation.setStartOffset(startOffset);
		view.startAnimation(animation);
		return animation;
	}

	/**
	 * Image du dossier assets, ou null si elle n'existe pas.
	 */
	public static Drawable getImageFromAssets(Context context, String path) {
		try {
			InputStream stream = context.getAssets().open(path);
			try {
				return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(stream));
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Copie modifiable de l'image où chaque pixel exactement égal à fromColor devient toColor.
	 */
	public static Bitmap replaceBitmapColor(Bitmap bitmap, int fromColor, int toColor) {
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == fromColor) {
				pixels[i] = toColor;
			}
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * La même couleur, chaque composante multipliée par factor et arrondie, les demis vers le
	 * bas : les teintes ombrées des modèles de l'avatar (#FFCC99 * 0.9 = #E5B88A).
	 */
	public static int colorWithLightMultiply(int color, double factor) {
		return Color.argb(Color.alpha(color), multiply(Color.red(color), factor),
				multiply(Color.green(color), factor), multiply(Color.blue(color), factor));
	}

	private static int multiply(int component, double factor) {
		return Math.min(255, (int) Math.ceil(component * factor - 0.5));
	}

	/**
	 * Grille de couleurs : une pastille par couleur de la palette, la couleur sélectionnée
	 * est entourée.
	 */
	public static class ColorGridViewAdapter extends BaseAdapter {
		private Context context;
		private TypedArray colors;
		private int currentSelectedColorIndex = -1;

		public ColorGridViewAdapter(Context context, TypedArray colors) {
			this.context = context;
			this.colors = colors;
		}

		public void setCurrentSelectedColorIndex(int index) {
			currentSelectedColorIndex = index;
		}

		@Override
		public int getCount() {
			return colors.length();
		}

		@Override
		public Object getItem(int position) {
			return colors.getColor(position, 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = new View(context);
				int size = (int) convertDpToPixel(30, context);
				view.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			int color = colors.getColor(position, 0);
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			if (position == currentSelectedColorIndex) {
				// Contour clair sur une couleur sombre, foncé sur une couleur claire
				boolean dark = Color.red(color) + Color.green(color) + Color.blue(color) < 384;
				swatch.setStroke((int) convertDpToPixel(3, context), dark ? Color.WHITE : Color.DKGRAY);
			}
			view.setBackgroundDrawable(swatch);
			return view;
		}
	}
}
