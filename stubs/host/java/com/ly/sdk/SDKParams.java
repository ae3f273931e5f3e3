// Stand-in for the game's super-SDK host program (com.ly.sdk), which can't be had: the
// settings the host hands to its plug-ins.
package com.ly.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = new HashMap<String, String>(params);
    }

    /** Built from pairs: key, value, key, value... */
    public SDKParams(String... keyValues) {
        this.params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
    }

    /** Throws IllegalArgumentException for a key the host was not given. */
    public int getInt(String key) {
        String value = params.get(key);
        if (value == null) {
            throw new IllegalArgumentException("no SDK parameter " + key);
        }
        return Integer.parseInt(value.trim());
    }
}
