/*
 * Builds the "QrCodeLogin" request from a token, a status number and a scene string, written under
 * keys "a", "b" and "c".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeLoginRequest  implements JsonEntity {

    public String token;
    public String scene;
    /**
     * The default 1 is always overwritten, since the only constructor assigns status.
     */
    public int status = 1;

    private final String keyA = "a";
    private final String keyB = "b";
    private final String keyC = "c";

    public QrCodeLoginRequest(String token , int status, String scene){
        super();
        this.token = token;
        this.status = status;
        this.scene = scene;
    }


    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // A null token or scene leaves its key out, because JSONObject.put with a null value
            // removes the entry; status is always present.
            jsonObject.put(keyA, token);
            jsonObject.put(keyB, status);
            jsonObject.put(keyC, scene);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static final String SHORT_NAME = "QrCodeLogin";
    @Override
    public String getShortName() {
        return SHORT_NAME;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {

    }
}
