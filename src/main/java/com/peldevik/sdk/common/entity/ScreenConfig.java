package com.peldevik.sdk.common.entity;

/**
 * How the login screens are laid out, and the screen flag sent with the login answer.
 */
public class ScreenConfig {

    public static class ScreenState {
        /** 0 hides the head image of the login views. */
        public static int headState = 1;
        /** 1 portrait, 0 landscape: set from the login screen's configuration. */
        public static int orientation = 1;
        /** From the login answer: non-zero shows the VIP badges of the float icon. */
        public int flag;
    }

    public static ScreenState screenState = new ScreenState();
}
