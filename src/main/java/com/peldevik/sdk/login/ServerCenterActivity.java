package com.peldevik.sdk.login;

/**
 * The customer-service screen opened from the login screens (LoginActivity.connectServer): the
 * account center under its own manifest entry, so it opens beside a login in progress.
 */
public class ServerCenterActivity extends ManagementCenterActivity {
}
