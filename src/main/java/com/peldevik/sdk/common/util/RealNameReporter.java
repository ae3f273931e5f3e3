package com.peldevik.sdk.common.util;

import android.os.SystemClock;

/**
 * Paces the real-name verification codes: one code a minute.
 */
public class RealNameReporter {
    private static final long INTERVAL_MS = 60 * 1000;
    private static long lastSent = -1;

    /** True, and the start of a new minute, when no code was sent in the last 60 s. */
    public static synchronized boolean canSendVcode() {
        long now = SystemClock.elapsedRealtime();
        if (lastSent >= 0 && now - lastSent < INTERVAL_MS) {
            return false;
        }
        lastSent = now;
        return true;
    }
}
