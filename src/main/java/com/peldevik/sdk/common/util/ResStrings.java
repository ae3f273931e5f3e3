/*
 * Looks up a string or a colour by resource id through the context's resources.
 */
package com.peldevik.sdk.common.util;

import android.content.Context;

public class ResStrings {

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
