package com.peldevik.sdk.common.entity;

import org.json.JSONObject;

/**
 * Something sent to or read from the server as JSON: requests build their body under their short
 * name, responses fill their fields in parseJson.
 */
public interface JsonEntity {
    JSONObject buildJson();

    String getShortName();

    void parseJson(JSONObject jsonObject);
}
