/*
 * Checks the JSON body each request type builds, under its short name. sent() copies the body's
 * keys into a TreeMap, so the output is in key order whatever order JSONObject keeps. For example,
 * ActivateRequest("CODE1") gives "Activate{a=CODE1}".
 */
package com.peldevik.sdk.login.request;

import static org.junit.Assert.assertEquals;

import com.peldevik.sdk.common.entity.JsonEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RequestJsonTest {

    /** The request's short name and its body's keys and values, in key order. */
    private static String sent(JsonEntity request) throws Exception {
        // Builds the JSON body the request would send.
        JSONObject json = request.buildJson();
        Map<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, json.get(key));
        }
        // TreeMap.toString gives "{k=v, ...}", which is appended right after the short name.
        return request.getShortName() + sorted;
    }

    @Test
    public void eachRequestBuildsItsBodyUnderItsShortName() throws Exception {
        // Null fields are left out (Activate{}, and BindInfo has no b). Empty strings are kept by
        // some requests (BindInfo c, UpdatePwd b, VerifyCode b) and dropped by others
        // (AdSplashPic, UserReg).
        assertEquals("Activate{a=CODE1}", sent(new ActivateRequest("CODE1")));
        assertEquals("Activate{}", sent(new ActivateRequest(null)));
        assertEquals("AdSplashPic{a=user}", sent(new AdSplashPicRequest("user", "")));
        assertEquals("BindInfo{a=p, c=, d=2}", sent(new BindInfoRequest("p", null, "", BindInfoRequest.TYPE_SECOND)));
        // ChargeDetail adds b=6 without it being passed in; GameLogin's constructors fill both a
        // and c, so true gives a=1, c=1 and false, false gives zeros.
        assertEquals("ChargeDetail{a=2, b=6, c=202612}", sent(new ChargeDetailRequest(2, 202612)));
        assertEquals("GameLogin{a=1, c=1}", sent(new GameLoginRequest(true)));
        assertEquals("GameLogin{a=11, c=1}", sent(new GameLoginRequest(11)));
        assertEquals("GameLogin{a=0, c=0}", sent(new GameLoginRequest(false, false)));
        assertEquals("QrCodeLogin{a=tok, b=3, c=dev}", sent(new QrCodeLoginRequest("tok", 3, "dev")));
        assertEquals("UpdateAccount{a=old, b=oldpw, c=new, d=newpw}",
                sent(new UpdateAccountRequest("old", "oldpw", "new", "newpw")));
        assertEquals("UpdatePwd{a=user, b=, c=newpw, d=1234, e=2}",
                sent(new UpdatePwdRequest("user", "", "newpw", "1234", 2)));
        assertEquals("UserRealNameDetail{a=name, b=id, c=13100000000, d=1234}",
                sent(new UserRealNameDetailRequest("name", "id", "13100000000", "1234")));
        assertEquals("UserReg{c=13100000000, e=3}", sent(new UserRegRequest(null, "", "13100000000", null, 3)));
        assertEquals("UserReg{a=u, b=p, d=m@x.test, e=1}", sent(new UserRegRequest("u", "p", "", "m@x.test", 1)));
        assertEquals("VerifyCode{a=13100000000, b=, c=1}", sent(new VerifyCodeRequest("13100000000", "", 1)));
    }
}
