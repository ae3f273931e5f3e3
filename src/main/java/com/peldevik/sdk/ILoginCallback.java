package com.peldevik.sdk;

/**
 * Told once how a login screen ended: code 0 with the logged-in account, or a non-zero code (no
 * result) when the user left without logging in.
 */
public interface ILoginCallback {
    void callback(int code, String description, LoginResult result);
}
