/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.peldevik.sdk.login.request;

public interface ResultCallback {
    void onResult(boolean success);
}
