/*
 * Runs InputValidator's four checks against the app's strings. Each check returns
 * InputValidator.OK for valid input and otherwise the message to show, so the expected English
 * text pins both the rules and their wording.
 */
package com.peldevik.sdk.login.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountAndPassword() {
        // Empty input gives the please-enter message. A 3-character account or one with a hyphen
        // breaks the 4-to-20 rule.
        assertEquals(InputValidator.OK, InputValidator.checkAccount("g_1234", context));
        assertEquals("Please enter your account", InputValidator.checkAccount("", context));
        assertEquals("An account is 4 to 20 letters, digits or underscores", InputValidator.checkAccount("abc", context));
        assertEquals("An account is 4 to 20 letters, digits or underscores", InputValidator.checkAccount("ab-cd", context));
        assertEquals(InputValidator.OK, InputValidator.checkPassword("p@ss#1", context));
        // A null password gets the same please-enter message as empty input, and a space breaks
        // the format rule even at 7 characters.
        assertEquals("Please enter your password", InputValidator.checkPassword(null, context));
        assertEquals("A password is 6 to 20 letters, digits or symbols, without spaces",
                InputValidator.checkPassword("pass 12", context));
    }

    @Test
    public void mobileAndCode() {
        assertEquals(InputValidator.OK, InputValidator.checkMobile("13812345678", context));
        // A mobile number fails on a first digit other than 1 or on length (10 digits here).
        assertEquals("A mobile number is 11 digits starting with 1", InputValidator.checkMobile("23812345678", context));
        assertEquals("A mobile number is 11 digits starting with 1", InputValidator.checkMobile("1381234567", context));
        assertEquals(InputValidator.OK, InputValidator.checkVcode("123456", context));
        assertEquals("Please enter the verification code", InputValidator.checkVcode("", context));
        // A code fails on a letter even when it is 4 characters long.
        assertEquals("A verification code is 4 to 6 digits", InputValidator.checkVcode("12a4", context));
    }
}
