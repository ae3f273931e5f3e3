package com.peldevik.sdk.common.util;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** A new T filled from the JSON text by its parseJson; null when the text is not a JSON object. */
    public static <T extends JsonEntity> T parse(Class<T> type, String json) {
        if (json == null) {
            return null;
        }
        try {
            T entity = type.newInstance();
            entity.parseJson(new JSONObject(json));
            return entity;
        } catch (JSONException e) {
            return null;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
