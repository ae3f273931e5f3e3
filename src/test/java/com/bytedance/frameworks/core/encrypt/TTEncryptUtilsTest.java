/*
 * Checks that TTEncryptUtils.encrypt changes its input, that a different key gives different
 * output, and that calling it again with the same key restores the plain bytes.
 */
package com.bytedance.frameworks.core.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TTEncryptUtilsTest {

    @Test
    public void encryptThroughTheNativeLibraryIsKeyedAndReversible() {
        byte[] plain = "device=abc&token=42".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = TTEncryptUtils.encrypt(plain, 5);
        assertFalse(Arrays.equals(plain, sealed));
        assertFalse(Arrays.equals(sealed, TTEncryptUtils.encrypt(plain, 6)));
        // The same call with key 5 undoes itself, so encrypting twice returns the original bytes.
        assertArrayEquals(plain, TTEncryptUtils.encrypt(sealed, 5));
    }
}
