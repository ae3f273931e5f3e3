// Stand-in for the game's super-SDK host program (com.ly.sdk), which can't be had: the base
// of a user (account) plug-in.
package com.ly.sdk;

public abstract class LYUserAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void login();

    public abstract void exit();

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void switchLogin();

    public abstract void logout();
}
