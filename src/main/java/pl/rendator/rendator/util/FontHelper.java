/*
 * Replaces the typeface of every TextView in a view tree with a bundled Roboto font that matches
 * the view's current style: normal, bold, italic or bold italic. applyFonts walks the tree, and
 * resolveTypeface maps each view's existing style to a TypefaceStyle. loadTypeface reads each
 * style's font from assets once and keeps it in a static cache shared by all callers.
 */
package pl.rendator.rendator.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import app.log.AppLog;

public final class FontHelper {

	private static enum TypefaceStyle {
		BOLD("fonts/roboto_bold.ttf"),
		BOLD_ITALIC("fonts/roboto_bolditalic.ttf"),
		NORMAL("fonts/roboto_regular.ttf"),
		ITALIC("fonts/roboto_italic.ttf");

		private final String assetPath;

		private TypefaceStyle(String assetPath) {
			this.assetPath = assetPath;
		}

		public String getAssetPath() { return assetPath; }
	}

	public static final String TAG = "m";
	private static Map<TypefaceStyle, Typeface> typefaceCache
		= new EnumMap<>(TypefaceStyle.class);

	/**
	 * Styles outside the four known constants keep the typeface passed in as the default.
	 */
	private static Typeface typefaceForStyle(
			Context context, int style, Typeface defaultTypeface) {
		TypefaceStyle typefaceStyle = null;
		switch (style) {
			case Typeface.NORMAL: typefaceStyle = TypefaceStyle.NORMAL; break;
			case Typeface.BOLD: typefaceStyle = TypefaceStyle.BOLD; break;
			case Typeface.ITALIC: typefaceStyle = TypefaceStyle.ITALIC; break;
			case Typeface.BOLD_ITALIC: typefaceStyle = TypefaceStyle.BOLD_ITALIC; break;
		}

		return typefaceStyle != null ? loadTypeface(context, typefaceStyle) : defaultTypeface;
	}

	/**
	 * A view with no typeface is treated as NORMAL.
	 */
	private static Typeface resolveTypeface(Context context, Typeface originalTypeface) {
		return typefaceForStyle(context, originalTypeface == null ? Typeface.NORMAL
				: originalTypeface.getStyle(), originalTypeface);
	}

	/**
	 * Recurses into every child of a ViewGroup and then returns, so the group itself is never
	 * restyled and non-text leaves are left alone.
	 */
	public static void applyFonts(Context context, View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				applyFonts(context, ((ViewGroup) v).getChildAt(i));
			}
			return;
		}

		if (v instanceof TextView) {
			TextView tv = (TextView)v;
			tv.setTypeface(resolveTypeface(context, tv.getTypeface()));
		}
	}

	private static Typeface loadTypeface(Context context, TypefaceStyle style) {
		String fontPath = style.getAssetPath();
		if (typefaceCache.containsKey(style)) {
			return typefaceCache.get(style);
		}

		// Double-check once we got the lock.
		synchronized (typefaceCache) {
			if (!typefaceCache.containsKey(style)) {
				try {
					Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
					typefaceCache.put(style, typeface);
				} catch (Exception e) {
					AppLog.debug(TAG, "Could not get typeface " + fontPath + " because " + AppLog.describeException(e));
				}
			}
			return typefaceCache.get(style);
		}
	}
}
