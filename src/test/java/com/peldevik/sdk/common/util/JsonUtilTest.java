/*
 * Checks that JsonUtil.parse returns null rather than throwing for input that isn't a JSON object:
 * HTML text, a JSON array, and null.
 */
package com.peldevik.sdk.common.util;

import static org.junit.Assert.assertNull;

import com.peldevik.sdk.common.entity.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void badOrMissingJsonGivesNull() {
        assertNull(JsonUtil.parse(Response.class, "<html>502</html>"));
        assertNull(JsonUtil.parse(Response.class, "[1]"));
        assertNull(JsonUtil.parse(Response.class, null));
    }
}
