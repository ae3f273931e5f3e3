/*
 * Turns a resource name and type into its numeric id by asking the running app's Resources at call
 * time. Each public method fixes the type ("id", "layout", "string", "drawable" or "style") and
 * passes through to one shared lookup.
 */
package com.peldevik.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the same code works whatever ids the host's build gives.
 */
public class ResUtil {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    /**
     * Looks the name up in the host app's own package. getIdentifier returns 0 when no resource of
     * that name and type exists, so callers get 0 rather than an exception for a misspelled name.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
