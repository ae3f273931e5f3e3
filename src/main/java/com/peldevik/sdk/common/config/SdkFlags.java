package com.peldevik.sdk.common.config;

/**
 * Switches of the SDK as a whole.
 */
public class SdkFlags {
    /** Whether the float icon may be attached to the window. */
    public static boolean enabled = true;
}
