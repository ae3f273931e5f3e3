/*
 * Converts dp to whole pixels by screen density, rounding to nearest; 3 dp at density 1.5 gives 5.
 */
package com.peldevik.sdk.common.util;

import android.content.Context;

public class DimenUtil {

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
