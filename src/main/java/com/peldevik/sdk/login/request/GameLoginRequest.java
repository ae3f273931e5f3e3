/*
 * Builds the "GameLogin" request from two integer flags, written under keys "a" and "c".
 */
package com.peldevik.sdk.login.request;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLoginRequest implements JsonEntity{

    public static final String SHORT_NAME = "GameLogin";
    private final String keyA = "a";
    public int flag = 0 ;
    private final String keyC = "c";
    public int autoFlag = 1 ;

    /**
     * true maps to 1 and false to 0; autoFlag keeps its default of 1.
     */
    public GameLoginRequest(boolean manualLogin){
        super();
        this.flag = manualLogin ? 1 : 0;
    }
    /**
     * The value is passed through unchecked, so numbers other than 0 and 1 reach the JSON as
     * given.
     */
    public GameLoginRequest(int manualLogin){
        super();
        this.flag = manualLogin;
    }
    /**
     * Example: (true, false) sets flag to 1 and autoFlag to 0, so buildJson returns {"a":1,"c":0}.
     */
    public GameLoginRequest(boolean manualLogin , boolean autoFlag){
        super();
        this.flag = manualLogin ? 1 : 0;
        this.autoFlag =  autoFlag ? 1 : 0;
    }
    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(keyA, flag);
            jsonObject.put(keyC, autoFlag);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {

    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }

}
