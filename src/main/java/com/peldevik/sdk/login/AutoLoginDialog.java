/*
 * Shows a countdown while automatic login is pending and lets the user stop it. The caller
 * refreshes the number through updateSeconds. Pressing the cancel button, or any other cancel of
 * the dialog such as the back key, sets the static LoginView.autoLoginCancelled flag, which is how
 * the cancellation is reported.
 */
package com.peldevik.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldevik.sdk.login.views.LoginView;
import com.peldevik.sdk.utils.ResUtil;

public class AutoLoginDialog extends Dialog {

    public TextView secondsText;
    public Button cancelButton;
    public View contentView;

    public AutoLoginDialog(Context context) {
        super(context, ResUtil.getStyleId(context ,"cmge_download_dialog"));
        contentView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context ,"cmge_auto_login_dialog"), null);
        contentView.setBackgroundResource(ResUtil.getDrawableId(context , "slyx_pay_dailog_shape"));
        setContentView(contentView);
        // These lookups must come after setContentView, because findViewById searches the content
        // view set just above.
        secondsText = (TextView) findViewById(ResUtil.getId(context ,"cmge_autologin_seconds_tv"));
        cancelButton = (Button) findViewById(ResUtil.getId(context ,"cmge_autologin_cancel_btn"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() is used rather than dismiss() so that the cancel listener below runs
                // and records the cancellation.
                AutoLoginDialog.this.cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginView.autoLoginCancelled = true;
            }
        });
    }

    public void updateSeconds(int seconds){
        // Appending "" turns the count into text. Passing the int directly would make setText
        // treat it as a string resource id.
        secondsText.setText(seconds + "");
    }

}
