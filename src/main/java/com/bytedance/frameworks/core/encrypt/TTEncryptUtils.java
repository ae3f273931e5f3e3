/*
 * Wraps a native routine from the ttEncrypt library; if the library fails to load at class load,
 * the error is only logged.
 */
package com.bytedance.frameworks.core.encrypt;

public class TTEncryptUtils {

    static {
        try {
            System.loadLibrary("ttEncrypt");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static byte[] encrypt(byte[] data, int i) {
        byte[] result = null;
        try {
            // Any Throwable, including a missing native method, leaves the result null.
            result = ttEncrypt(data, i);
        } catch (Throwable e) {
        }
        return result;
    }
    
    private static native byte[] ttEncrypt(byte[] data, int i);
}
