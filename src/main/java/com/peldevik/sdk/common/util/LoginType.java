package com.peldevik.sdk.common.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.peldevik.sdk.login.bean.LoginResponse;
import com.peldevik.sdk.login.service.AccountService;

/**
 * Sends a verification code to a phone and counts the wait for the next one down on a Handler.
 */
public class LoginType {
    public enum Kind {
        MOBILE_LOGIN_TYPE(1), MOBILE_AUTHENTUCATION(2);

        public final int id;

        Kind(int id) {
            this.id = id;
        }
    }

    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * Asks the server for a code of the given kind for phone (userName is the account it is for;
     * the token in the request head names it to the server). Once sent, posts the seconds left as
     * msg.obj text to handler with what, once a second: "59" ... "1", then "0". A refusal posts
     * "0" at once and shows the server's message.
     */
    public void sendVcode(final Activity activity, String userName, final String phone, final Kind kind,
                          final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LoginResponse response = AccountService.getInstance(activity).requestVcode(null, phone, kind.id);
                if (response != null && response.code == 0) {
                    for (int i = 1; i <= COUNTDOWN_SECONDS; i++) {
                        handler.sendMessageDelayed(handler.obtainMessage(what, String.valueOf(COUNTDOWN_SECONDS - i)),
                                i * 1000L);
                    }
                    return;
                }
                handler.sendMessage(handler.obtainMessage(what, "0"));
                if (response != null && !StringUtils.isEmpty(response.message)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
