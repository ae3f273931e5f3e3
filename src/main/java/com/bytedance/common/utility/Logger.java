package com.bytedance.common.utility;

import android.util.Log;

/**
 * Debug switch of the utility library: on while the tag's log level is DEBUG or lower.
 */
public class Logger {
    public static final String TAG = "ThreadPlus";

    public static boolean debug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
