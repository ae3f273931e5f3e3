/*
 * Thin wrappers over android.util.Log: log writes at info level, debug at debug level, each under
 * the shared tag below unless the caller passes one.
 */
package com.peldevik.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log: log for events, debug for detail.
 */
public class Logger2 {
    private static final String TAG = "PeldevikSdk";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
