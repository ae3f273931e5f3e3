package com.peldevik.sdk;

/**
 * What a successful login hands to the game: the account's id and name, and the server's
 * timestamp and sign over them, which the game's own server can check.
 */
public class LoginResult {
    public String userId;
    public String userName;
    public String timestamp;
    public String sign;
}
