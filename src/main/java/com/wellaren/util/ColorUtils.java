/*
 * Weights red, green and blue by 0.299, 0.587 and 0.114: #3F51B5 gives 0.299*63 + 0.587*81 +
 * 0.114*181 ≈ 87, below 128, so white.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Color.WHITE for text on a dark colour, Color.BLACK on a light one. */
    public static int getContrastColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
