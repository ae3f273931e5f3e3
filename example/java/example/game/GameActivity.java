package example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ly.sdk.LYSDK;
import com.ly.sdk.SDKParams;
import com.soldetix.supersdk.CSSuperSDKPay;
import com.soldetix.supersdk.CSSuperSDKUser;

/**
 * A game's activity doing the host's part: it starts the host with the channel's settings,
 * creates the user and pay plug-ins as the host would, hands the host its pause and resume, and
 * asks the user plug-in to log in.
 */
public class GameActivity extends Activity {
    /** Password login (CHANNLE_LOGINTYPE 0), float icon shown (CHANNLE_FLOATDIALOG_SETTING 0). */
    static final SDKParams PARAMS = new SDKParams("CHANNLE_LOGINTYPE", "0", "CHANNLE_FLOATDIALOG_SETTING", "0");

    CSSuperSDKUser user;
    CSSuperSDKPay pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game");
        setContentView(text);
        LYSDK.getInstance().init(this, PARAMS);
        user = new CSSuperSDKUser(this);
        pay = new CSSuperSDKPay();
        user.login();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LYSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LYSDK.getInstance().onResume();
    }
}
