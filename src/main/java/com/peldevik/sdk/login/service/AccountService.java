package com.peldevik.sdk.login.service;

import android.content.Context;

import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.entity.JsonEntity;
import com.peldevik.sdk.common.entity.RealNameSwitch;
import com.peldevik.sdk.common.util.JsonUtil;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.login.bean.LoginResponse;
import com.peldevik.sdk.login.model.ModifyResponse;
import com.peldevik.sdk.login.request.ChargeDetailRequest;
import com.peldevik.sdk.login.request.GameLoginRequest;
import com.peldevik.sdk.login.request.QrCodeLoginRequest;
import com.peldevik.sdk.login.request.UpdateAccountRequest;
import com.peldevik.sdk.login.request.UpdatePwdRequest;
import com.peldevik.sdk.login.request.UserRealNameDetailRequest;
import com.peldevik.sdk.login.request.UserRegRequest;
import com.peldevik.sdk.login.request.VerifyCodeRequest;
import com.peldevik.sdk.login.response.RealNameResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's calls to its server. Each posts {"head": {...}, "body": request JSON} to the API URL
 * followed by the request's short name, and blocks until the answer: call it off the main thread.
 * The head carries the device id, the channel id, the token of the last login and, for a login,
 * the account and password.
 */
public class AccountService {
    private static final int TIMEOUT_MS = 15000;
    /** UserReg's type of a guest registration. */
    private static final int REG_GUEST = 2;
    private static final AccountService INSTANCE = new AccountService();

    /** The application context of the last getInstance. */
    public static Context appContext;

    public static AccountService getInstance(Context context) {
        appContext = context.getApplicationContext();
        return INSTANCE;
    }

    /** Asks for a verification code of the given kind (LoginType.Kind ids) sent to account, a phone. */
    public LoginResponse requestVcode(String appKey, String account, int kind) {
        return call(LoginResponse.class, new VerifyCodeRequest(account, appKey, kind));
    }

    public ModifyResponse modifyAccount(String newAccount, String oldAccount, String oldPassword, String newPassword) {
        return call(ModifyResponse.class, new UpdateAccountRequest(oldAccount, oldPassword, newAccount, newPassword));
    }

    /** type 1 proves the account by oldPassword, type 2 by smsCode. */
    public ModifyResponse changePassword(String user, String oldPassword, String newPassword, String smsCode, int type) {
        return call(ModifyResponse.class, new UpdatePwdRequest(user, oldPassword, newPassword, smsCode, type));
    }

    /** The answer's JSON text (a BillListResponse), or null. */
    public String queryChargeDetails(ChargeDetailRequest request) {
        return post(request.getShortName(), request.buildJson());
    }

    /** The answer's JSON text (a Response), or null. */
    public String qrCodeLogin(QrCodeLoginRequest request) {
        return post(request.getShortName(), request.buildJson());
    }

    /** On success the account's real-name switch the server sends back is kept. */
    public RealNameResponse submitRealName(UserRealNameDetailRequest request) {
        RealNameResponse response = call(RealNameResponse.class, request);
        if (response != null && response.code == 0 && response.realName != null) {
            RealNameSwitch.keep(appContext, response.realName);
        }
        return response;
    }

    /** Logs in with account and password (loginType 1) or with mobile and code (11). */
    LoginResponse gameLogin(String account, String password, int loginType, boolean auto) {
        GameLoginRequest request = new GameLoginRequest(loginType);
        request.autoFlag = auto ? 1 : 0;
        String answer = post(request.getShortName(), request.buildJson(), account, password);
        return JsonUtil.parse(LoginResponse.class, answer);
    }

    /** Registers a guest account; the server makes up its name and password. */
    LoginResponse registerGuest() {
        return call(LoginResponse.class, new UserRegRequest("", "", "", "", REG_GUEST));
    }

    /** Posts body under shortName; the answer text, or null when the server can't be reached. */
    public String post(String shortName, JSONObject body) {
        return post(shortName, body, null, null);
    }

    private <T extends JsonEntity> T call(Class<T> type, JsonEntity request) {
        return JsonUtil.parse(type, post(request.getShortName(), request.buildJson()));
    }

    private String post(String shortName, JSONObject body, String account, String password) {
        HttpURLConnection connection = null;
        try {
            JSONObject head = new JSONObject();
            head.put("deviceId", DeviceInfo.getDeviceId(appContext));
            head.put("channelId", ChannelInfo.getChannelId(appContext));
            head.put("token", DeviceInfo.getToken(appContext));
            head.put("account", account);
            head.put("password", password);
            JSONObject request = new JSONObject();
            request.put("head", head);
            request.put("body", body);
            byte[] bytes = request.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(ChannelInfo.getApiUrl(appContext) + "/" + shortName).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException | JSONException e) {
            Logger2.log("AccountService", shortName + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
