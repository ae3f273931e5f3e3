/*
 * Exercises the login activity's phone-code login, auto login with its countdown dialog, and the
 * real-name step the server can demand after a password login. Each test builds on LoginFlow: game
 * and callback start a flow, open() picks up the activity as login, and the assertions read code,
 * result and calls as the callback's last code, the logged-in account and the number of callback
 * calls. idle(seconds) advances the clock, so countdowns are checked second by second. calls == 0
 * checks that the game has heard nothing while a screen still waits on the user.
 */
package com.peldevik.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.peldevik.sdk.CmgeSdkManager;
import com.peldevik.sdk.R;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.login.views.MLoginCommonView;
import com.peldevik.sdk.login.views.RealNameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountServer;

/** Mobile and code login, auto login and the real-name step after a login. */
@RunWith(RobolectricTestRunner.class)
public class MobileAndRealNameTest extends LoginFlow {
    private void openPhoneLogin() {
        // Starts the phone login through the SDK manager, then open() runs before any typing.
        CmgeSdkManager.getInstance().lauchPhoneModelLogin(game, callback);
        open();
    }

    private void openAutoLogin(String user, String password) {
        // The saved session gives auto login an account to use; with the auto flag set to true,
        // launchLoginActivity then shows AutoLoginDialog for it.
        LoginSession.save(game, new LoginSession.SessionRecord(user, password, 1));
        CmgeSdkManager.getInstance().launchLoginActivity(game, callback, true);
        open();
    }

    @Test
    public void mobileCodeCountsDownThenLogsIn() throws Exception {
        String phone = "13840040101";
        openPhoneLogin();
        type(R.id.slyx_login_username_et, phone);
        tap(R.id.slyx_mlogin_get_vercode);
        await(() -> login.getString(R.string.cmge_get_vcode_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        Button button = v(R.id.slyx_mlogin_get_vercode);
        // The toast is awaited, so one tick may already have run: the button reads 30 or 29 and
        // can't be clicked again until the countdown ends.
        assertTrue(text(R.id.slyx_mlogin_get_vercode).matches("30|29"));
        assertFalse(button.isClickable());
        idle(31);
        assertEquals(login.getString(R.string.slyx_vcode_submit_bt), button.getText().toString());
        assertTrue(button.isClickable());

        // The code typed is the last one the server generated for this phone, and code == 0 marks
        // a successful login.
        type(R.id.slyx_login_password_et, server.lastCode(phone));
        tap(R.id.slyx_mlogin_btn);
        await(() -> code == 0);
        assertEquals(phone, result.userName);
    }

    @Test
    public void badMobileOrCodeShowsItsMessage() throws Exception {
        openPhoneLogin();
        // Rule checks run locally and toast at once: 5 digits fail the mobile rule and a
        // 2-character code fails the code rule.
        type(R.id.slyx_login_username_et, "12345");
        tap(R.id.slyx_mlogin_get_vercode);
        assertEquals(login.getString(R.string.svc_mobile_rule), ShadowToast.getTextOfLatestToast());
        type(R.id.slyx_login_username_et, "13840040102");
        type(R.id.slyx_login_password_et, "12");
        tap(R.id.slyx_mlogin_btn);
        assertEquals(login.getString(R.string.svc_vcode_rule), ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong code reaches the server, whose message is toasted, and the
        // game's callback is never called.
        type(R.id.slyx_login_password_et, "000000");
        tap(R.id.slyx_mlogin_btn);
        await(() -> "Wrong or expired verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, calls);
    }

    @Test
    public void mobileLoginSwitchesToThePasswordScreen() throws Exception {
        openPhoneLogin();
        // The password screen replaces the phone view rather than stacking on it, leaving one
        // child, and the activity stays open.
        tap(R.id.slyx_mlogin_changecommon_view);
        idle(0);
        assertTrue(top() instanceof MLoginCommonView);
        assertEquals(1, ((ViewGroup) top().getParent()).getChildCount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginCountsDownThenLogsIn() throws Exception {
        server.addAccount("t4_auto", "secret1");
        openAutoLogin("t4_auto", "secret1");
        // The dialog counts down from 3; after one second nothing has been sent, and three seconds
        // later the login has run and the dialog is gone.
        AutoLoginDialog dialog = (AutoLoginDialog) ShadowDialog.getLatestDialog();
        assertEquals("3", dialog.secondsText.getText().toString());
        idle(1);
        assertEquals("2", dialog.secondsText.getText().toString());
        assertEquals(0, calls);
        idle(3);
        await(() -> code == 0);
        assertEquals("t4_auto", result.userName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingAutoLoginShowsThePasswordScreen() throws Exception {
        // No server account is set up: the cancel stops the countdown before any request, so even
        // after 5 seconds the callback isn't called.
        openAutoLogin("t4_cancel", "secret1");
        AutoLoginDialog dialog = (AutoLoginDialog) ShadowDialog.getLatestDialog();
        dialog.cancelButton.performClick();
        idle(5);
        assertTrue(top() instanceof MLoginCommonView);
        assertEquals("t4_cancel", text(R.id.slyx_login_username_et));
        // The password screen shows with the saved user name, and assertSame shows that no further
        // dialog was opened.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(0, calls);
    }

    /** No saved session, a switch of account, or a saved password the server refuses: the password screen. */
    @Test
    public void autoLoginFallsBackToThePasswordScreen() throws Exception {
        // With no saved session, the password screen shows directly.
        CmgeSdkManager.getInstance().launchLoginActivity(game, callback, true);
        open();
        assertTrue(top() instanceof MLoginCommonView);

        LoginSession.save(game, new LoginSession.SessionRecord("t4_stale", "secret1", 1));
        // switchLoginAccount skips auto login even though a session is saved.
        CmgeSdkManager.getInstance().switchLoginAccount(game, callback, true);
        open();
        assertTrue(top() instanceof MLoginCommonView);

        // The saved secret1 no longer matches the server's secret2, so auto login fails after its
        // countdown, toasts the server's message and falls back.
        server.addAccount("t4_stale", "secret2");
        openAutoLogin("t4_stale", "secret1");
        idle(4);
        await(() -> top() instanceof MLoginCommonView);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls);
    }

    /** Logs user in on the password screen; the server asks for real-name verification. */
    private void loginToRealName(String user, int requirement) throws Exception {
        // requirement sets how strictly the server asks for real-name data (MUST or NOT_MUST
        // below); after the password login RealNameView appears and nothing is reported to the
        // game yet.
        server.addAccount(user, "secret1");
        server.setRealName(user, requirement);
        CmgeSdkManager.getInstance().launchLoginActivity(game, callback, false);
        open();
        type(R.id.slyx_login_username_et, user);
        type(R.id.slyx_login_password_et, "secret1");
        tap(R.id.slyx_mlogin_common_lbt);
        await(() -> top() instanceof RealNameView);
        assertEquals(0, calls);
    }

    @Test
    public void realNameSubmitWithMissingFieldsShowsItsMessage() throws Exception {
        loginToRealName("t4_rn_missing", AccountServer.MUST);
        // Submitting with nothing filled in gives err1; with a phone and a code but no name or ID
        // it gives err2. Both toasts are read at once, so both checks are local.
        tap(R.id.slyx_realname_submit_bt);
        assertEquals(login.getString(R.string.slyx_realname_err1), ShadowToast.getTextOfLatestToast());
        type(R.id.slyx_realname_phonenumber_et, "13840040201");
        type(R.id.slyx_realname_vcode_et, "123456");
        tap(R.id.slyx_realname_submit_bt);
        assertEquals(login.getString(R.string.slyx_realname_err2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls);
    }

    @Test
    public void realNameCodeCountsDownThenAGoodSubmitCompletesTheLogin() throws Exception {
        String phone = "13840040202";
        loginToRealName("t4_rn_good", AccountServer.MUST);
        type(R.id.slyx_realname_phonenumber_et, phone);
        tap(R.id.slyx_realname_get_verfiy_code_bt);
        Button button = v(R.id.slyx_realname_get_verfiy_code_bt);
        String again = login.getString(R.string.slyx_get_vcode_again);
        // This countdown starts at 60, and the label is the number followed by the get-again text.
        assertEquals("60" + again, button.getText().toString());
        assertFalse(button.isEnabled());
        // The sender posts the whole countdown from its thread; run the clock once all of it is queued.
        long sent = SystemClock.uptimeMillis();
        // Ticks are in main-looper uptime; once the latest posted tick is at least 60 s after the
        // click, idle(1) shows 59 and idle(59) reaches the end.
        await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= sent + 60_000);
        idle(1);
        assertEquals("59" + again, button.getText().toString());
        idle(59);
        assertEquals(login.getString(R.string.slyx_vcode_submit_bt), button.getText().toString());
        assertTrue(button.isEnabled());

        // The server's code, a name and an 18-character ID complete the login: the callback gets
        // code 0 with this user, and the activity finishes.
        type(R.id.slyx_realname_vcode_et, server.lastCode(phone));
        type(R.id.slyx_realname_username, "Li Lei");
        type(R.id.slyx_realname_identity_card, "110101199001011234");
        tap(R.id.slyx_realname_submit_bt);
        await(() -> calls > 0);
        assertEquals(0, code);
        assertEquals("t4_rn_good", result.userName);
        assertTrue(login.isFinishing());
    }

    @Test
    public void closingARequiredRealNameReportsFailure() throws Exception {
        loginToRealName("t4_rn_close", AccountServer.MUST);
        // Closing a MUST step reports -1 exactly once and finishes the activity.
        login.findViewById(R.id.slyx_realname_title_close).performClick();
        idle(0);
        assertEquals(-1, code);
        assertEquals(1, calls);
        assertTrue(login.isFinishing());
    }

    /** Back on a real-name step that is not a must completes the login. */
    @Test
    public void backOnAnOptionalRealNameCompletesTheLogin() throws Exception {
        loginToRealName("t4_rn_later", AccountServer.NOT_MUST);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // idle(0) runs the work the key press posted before the callback is checked.
        idle(0);
        assertEquals(0, code);
        assertEquals("t4_rn_later", result.userName);
        assertTrue(login.isFinishing());
    }
}
