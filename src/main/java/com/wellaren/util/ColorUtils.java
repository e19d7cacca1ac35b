/*
 * Chooses black or white text for a background colour by its weighted luminance.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/**
	 * White for a dark colour, black for a light one, by the colour's luminance.
	 */
	public static int getContrastColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		// Example: pure red gives 0.299 × 255 ≈ 76.2, which is not above 127.5, so the result is
		// white.
		return luminance > 127.5 ? Color.BLACK : Color.WHITE;
	}
}
