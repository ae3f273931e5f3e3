/*
 * Reads a bill page from the server's JSON on top of the common response fields: first totalPages,
 * then each bills entry copied into a BillItem.
 */
package com.peldevik.sdk.login.model;

import com.peldevik.sdk.common.entity.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a month's charges, and how many pages the month has.
 */
public class BillListResponse extends Response {
    public BillItem[] bills;
    public int totalPages;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        totalPages = jsonObject.optInt("totalPages");
        JSONArray array = jsonObject.optJSONArray("bills");
        // With no bills array, bills stays null rather than empty, while totalPages is already
        // set.
        if (array == null) {
            return;
        }
        bills = new BillItem[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            bills[i] = new BillItem();
            // A field the entry lacks reads as an empty string.
            bills[i].time = item.optString("time");
            bills[i].description = item.optString("description");
            bills[i].amount = item.optString("amount");
        }
    }
}
