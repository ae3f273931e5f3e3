package com.peldevik.sdk.common.entity;

/**
 * An account's name and password as shown in the login screens; type is the login type it was
 * saved under.
 */
public class AccountInfo {
    public String userName;
    public String password;
    public int type;

    public AccountInfo(String userName, String password, int type) {
        this.userName = userName;
        this.password = password;
        this.type = type;
    }
}
