/*
 * Builds the "ChargeDetail" request from a charge type and an amount, plus a fixed level.
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeDetailRequest  implements JsonEntity {

    /**
     * The initial 1 is always replaced, since the only constructor sets chargeType.
     */
    private int chargeType = 1;
    /**
     * No constructor or method changes this field, so key "b" is always 6.
     */
    private int chargeLevel = 6;
    private int chargeAmount;
    public static final String KEY_A = "a";
    public static final String KEY_B = "b";
    public static final String KEY_C = "c";


    public ChargeDetailRequest(int chargeType, int chargeAmount){
        super();
        this.chargeType = chargeType;
        this.chargeAmount = chargeAmount;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // Example: new ChargeDetailRequest(2, 30) builds {"a":2,"b":6,"c":30}. On a
            // JSONException, null is returned instead.
            obj.put(KEY_A, chargeType);
            obj.put(KEY_B, chargeLevel);
            obj.put(KEY_C, chargeAmount);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    @Override
    public String getShortName() {
        return "ChargeDetail";
    }

    @Override
    public void parseJson(JSONObject jsonObject) {

    }
}
