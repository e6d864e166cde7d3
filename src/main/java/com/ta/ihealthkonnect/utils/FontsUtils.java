package com.ta.ihealthkonnect.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app font, assets/fonts/lucida_regular.ttf, to text views.
 */
public class FontsUtils {

	private static final String FONT_LUCIDA_REGULAR = "fonts/lucida_regular.ttf";
	/**
	 * The font is loaded once for the process. createFromAsset throws if the asset is missing.
	 */
	private static Typeface sLucidaRegular;

	private static Typeface getLucidaRegular(Context context) {
		if (sLucidaRegular == null) {
			sLucidaRegular = Typeface.createFromAsset(context.getAssets(), FONT_LUCIDA_REGULAR);
		}
		return sLucidaRegular;
	}

	/**
	 * Sets the typeface on every TextView under root, keeping each view's bold or italic style. A
	 * null typeface means the Lucida regular font.
	 */
	public static void updateFonts(View root, Typeface typeface) {
		if (root == null)
			return;
		if (typeface == null)
			typeface = getLucidaRegular(root.getContext());
		if (root instanceof TextView) {
			TextView tv = (TextView) root;
			Typeface current = tv.getTypeface();
			// Passing the old style keeps bold or italic. A view with no typeface gets NORMAL.
			tv.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Recurses into every child. Views that are neither TextView nor ViewGroup are left
			// unchanged.
			for (int i = 0; i < group.getChildCount(); i++) {
				updateFonts(group.getChildAt(i), typeface);
			}
		}
	}

	public static void setFontLucidaRegular(Activity activity, View... views) {
		for (View view : views) {
			// Null entries in views are skipped, since updateFonts returns on null.
			updateFonts(view, getLucidaRegular(activity));
		}
	}
}
