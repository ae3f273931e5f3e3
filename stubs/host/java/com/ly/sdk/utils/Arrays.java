// Stand-in for the game's super-SDK host program (com.ly.sdk), which can't be had: its array
// helper.
package com.ly.sdk.utils;

public class Arrays {
    /** Whether the array holds a string equal to value. */
    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
