/*
 * Builds the "UserReg" registration request from an account, password, phone, email and
 * registration type. The four strings are optional and are left out when null or empty. The type
 * under key "e" is always written, so the JSON shows exactly which details were supplied.
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegRequest  implements JsonEntity {

    private final String keyA = "a";
    private final String keyB = "b";
    private final String keyC = "c";
    private final String keyD = "d";
    private final String keyE = "e";
    private String account = "";
    private String password = "";
    private String phone = "";
    private String email = "";
    /**
     * The default 1 is always replaced by the constructor argument.
     */
    private int regType = 1;
    public static final String SHORT_NAME = "UserReg";
    public UserRegRequest(String account, String password, String phone, String email, int regType){
        super();
        this.account = account;
        this.password = password;
        this.phone = phone;
        this.regType = regType;
        this.email = email;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Example: ("", "pw", "", null, 2) writes only {"b":"pw","e":2}. A non-empty phone
            // would add key "c", and a non-empty email would add key "d".
            if (account != null && !"".equals(account)) {
                jsonObject.put(keyA, account);
            }
            if (password != null && !"".equals(password)) {
                jsonObject.put(keyB, password);
            }
            if (phone != null && !"".equals(phone)) {
                jsonObject.put(keyC, phone);
            }
            if (email != null && !"".equals(email)) {
                jsonObject.put(keyD, email);
            }
            jsonObject.put(keyE, regType);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null here signals a failed build to the caller, who must check for it.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
    }
}
