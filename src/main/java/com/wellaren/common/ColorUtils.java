/*
 * Holds a static black-or-white contrast helper and a two-value Theme enum.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {

    public enum Theme {
        LIGHT, DARK
    }

    private ColorUtils() {
    }

    /**
     * Black for a light color, white for a dark one (by its perceived brightness).
     */
    public static int getContrastColor(int color) {
        // Integer weights over 1000: gray (128,128,128) gives 128 and black, while (127,127,127)
        // gives 127 and white.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
