package com.quamelio.pengchat.util;

import android.content.Context;

/**
 * Converts between pixels and the density independent units of the screen.
 */
public class DisplayUtil {
    /**
     * Pixels to scaled pixels, for setTextSize; follows the user's font size.
     */
    public static float pxToSp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // giving 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
