/*
 * Tests the account-and-password login screen against AccountServer. Each test opens the screen
 * through the SDK, fills fields and taps controls on the top view, and then checks toasts, the top
 * view, the server's state, and what the callback recorded. The checks cover the result fields,
 * validation before any request, saved accounts, guest login, password reset, the terms, service
 * and back paths, and closing a pushed view.
 */
package com.peldevik.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.peldevik.sdk.CmgeSdkManager;
import com.peldevik.sdk.R;
import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.login.service.AccountStore;
import com.peldevik.sdk.login.service.LoginService;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.login.views.AccountInfoView;
import com.peldevik.sdk.login.views.BBSView;
import com.peldevik.sdk.login.views.FindPasswordView;
import com.peldevik.sdk.login.views.MLoginCommonView;
import com.peldevik.sdk.login.views.TermsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account-and-password screen, opened with launchLoginActivity(game, callback, false). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends LoginFlow {
    private void openPasswordScreen() {
        CmgeSdkManager.getInstance().launchLoginActivity(game, callback, false);
        open();
    }

    private void loginWith(String user, String password) throws Exception {
        type(R.id.slyx_login_username_et, user);
        type(R.id.slyx_login_password_et, password);
        tap(R.id.slyx_mlogin_common_lbt);
    }

    @Test
    public void accountLoginReportsTheUserOnceAndCloses() throws Exception {
        server.addAccount("t4_user", "secret1");
        openPasswordScreen();
        // The spaces around the name are trimmed before login, so the result reports "t4_user".
        loginWith(" t4_user ", "secret1");
        await(() -> calls > 0);
        assertEquals(0, code);
        assertEquals("t4_user", result.userName);
        // userId and timestamp are all digits and sign is 32 characters long.
        assertTrue(result.userId.matches("[0-9]+") && result.timestamp.matches("[0-9]+"));
        assertEquals(32, result.sign.length());
        // The screen finishes only after a second of looper time. The count still being 1 then
        // shows the success is reported just once.
        idle(1);
        assertTrue(login.isFinishing());
        assertEquals(1, calls);
    }

    /** A release while the screen is open (a login view revealed or collected) keeps the answer. */
    @Test
    public void releaseKeepsTheLoginOfAnOpenScreen() throws Exception {
        server.addAccount("t4_kept", "secret1");
        openPasswordScreen();
        loginWith("t4_kept", "secret1");
        // Releases the service right after the tap; the login still reports code 0.
        LoginService.release();
        await(() -> code == 0);
    }

    @Test
    public void badNameOrPasswordShowsTheRuleAndSendsNothing() throws Exception {
        server.addAccount("t4_short", "12345");
        openPasswordScreen();
        // The four cases are an empty name, a name too short, an empty password, and "12345",
        // which is refused even though the server holds that password. Each one shows its own rule
        // toast.
        String[][] cases = {{"", "12345"}, {"ab", "12345"}, {"t4_short", ""}, {"t4_short", "12345"}};
        int[] messages = {R.string.svc_account_empty, R.string.svc_account_rule, R.string.svc_password_empty,
                R.string.svc_password_rule};
        for (int i = 0; i < cases.length; i++) {
            loginWith(cases[i][0], cases[i][1]);
            assertEquals(login.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // No dialog and no callback: every case is stopped before a request is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, calls);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addAccount("t4_wrong", "secret1");
        openPasswordScreen();
        loginWith("t4_wrong", "secret2");
        // The toast shows the server's text, and the screen stays open with no callback.
        await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(0, calls);
    }

    @Test
    public void savedAccountsDropDownNewestFirstPickAndDelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saves two sessions and two account records, t4_saved1 and then t4_saved2.
        for (int i = 1; i <= 2; i++) {
            LoginSession.save(context, new LoginSession.SessionRecord("t4_saved" + i, "secret" + i, 1));
            AccountStore.AccountRecord record = new AccountStore.AccountRecord();
            record.userName = "t4_saved" + i;
            AccountStore.getInstance(context).insert(record);
        }
        openPasswordScreen();
        v(R.id.slyx_login_down).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertTrue(popup.isShowing());
        // The drop-down lists the newest saved account first.
        assertEquals("t4_saved2", ((AccountInfo) list.getAdapter().getItem(0)).userName);
        assertEquals("t4_saved1", ((AccountInfo) list.getAdapter().getItem(1)).userName);

        // Picking position 1 closes the popup and fills in both the name and the password of
        // t4_saved1.
        list.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("t4_saved1", text(R.id.slyx_login_username_et));
        assertEquals("secret1", text(R.id.slyx_login_password_et));

        // Deleting the row of t4_saved1, which is the account in the fields, clears the name
        // field. It also removes that account from the list, the saved sessions and the account
        // store, leaving only t4_saved2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.slyx_account_dele).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", text(R.id.slyx_login_username_et));
        assertEquals("t4_saved2", LoginSession.getSessions(context, false).get(0).userName);
        assertEquals(1, LoginSession.getSessions(context, false).size());
        assertEquals("t4_saved2", AccountStore.getInstance(context).getAccounts().get(0).userName);
        assertEquals(1, AccountStore.getInstance(context).getAccounts().size());
    }

    @Test
    public void eyeTogglesPasswordVisibility() throws Exception {
        openPasswordScreen();
        EditText password = v(R.id.slyx_login_password_et);
        tap(R.id.slyx_login_eye_img);
        // Each tap switches the field between a visible password and a masked one.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(R.id.slyx_login_eye_img);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void guestLoginShowsTheNewAccountThenCompletes() throws Exception {
        openPasswordScreen();
        tap(R.id.mlogin_gust_imgbutton);
        // A guest login first shows the new account's name and password in an AccountInfoView and
        // reports nothing until the user confirms.
        await(() -> top() instanceof AccountInfoView);
        AccountInfo guest = LoginSession.getLastAccount(login);
        assertEquals(login.getString(R.string.slyx_account_info_name, guest.userName),
                text(R.id.slyx_account_info_name));
        assertEquals(login.getString(R.string.slyx_account_info_password, guest.password),
                text(R.id.slyx_account_info_password));
        assertEquals(0, calls);
        tap(R.id.slyx_account_info_confirm);
        assertEquals(0, code);
        assertEquals(guest.userName, result.userName);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItWithACode() throws Exception {
        String phone = "13840040001";
        // The phone number is itself the account name, and the code sent to it is read back from
        // the server.
        server.addAccount(phone, "oldpass1");
        openPasswordScreen();
        tap(R.id.slyx_mlogin_foget_password);
        assertTrue(top() instanceof FindPasswordView);
        type(R.id.slyx_find_phone_et, phone);
        tap(R.id.slyx_find_vcode_bt);
        await(() -> server.lastCode(phone) != null);
        type(R.id.slyx_find_vcode_et, server.lastCode(phone));
        type(R.id.slyx_find_password_et, "newpass1");
        tap(R.id.slyx_find_submit_bt);
        // After a successful reset the screen returns to the login view, the server holds the new
        // password, and a success toast is shown.
        await(() -> top() instanceof MLoginCommonView);
        assertEquals("newpass1", server.password(phone));
        assertEquals(login.getString(R.string.slyx_modify_password_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinksOpenTheirPages() throws Exception {
        openPasswordScreen();
        tap(R.id.slyx_reg_txt_protocal);
        // Each link pushes a TermsView that loads its own URL; back pops the first one before the
        // second link is tapped.
        assertEquals(ChannelInfo.getRegisterUrl(login), shadowOf(((TermsView) top()).webView).getLastLoadedUrl());
        login.onBackPressed();
        tap(R.id.slyx_private_agreement_protocal);
        assertEquals(ChannelInfo.getPrivateUrl(login), shadowOf(((TermsView) top()).webView).getLastLoadedUrl());
    }

    @Test
    public void customerServiceOpensTheServicePage() throws Exception {
        openPasswordScreen();
        tap(R.id.slyx_mlogin_connect_server);
        // Builds the ServerCenterActivity the login screen started and checks that its first view
        // loads the service URL, while the login screen stays open.
        ServerCenterActivity service = Robolectric.buildActivity(ServerCenterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ViewGroup frame = service.findViewById(R.id.slyx_base_content);
        assertEquals(ChannelInfo.getServerUrl(login),
                shadowOf(((BBSView) frame.getChildAt(0)).webView).getLastLoadedUrl());
        assertFalse(login.isFinishing());
    }

    @Test
    public void leavingWithoutLoginReportsFailure() throws Exception {
        openPasswordScreen();
        // Back with no login finishes the screen and reports -1 with a null result, just once;
        // idle(0) runs what was already queued.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertTrue(login.isFinishing());
        assertEquals(-1, code);
        assertNull(result);
        assertEquals(1, calls);
    }

    /** The title's close button on a pushed view pops only that view and restores the bars. */
    @Test
    public void titleCloseOnAPushedViewRevealsTheLogin() throws Exception {
        openPasswordScreen();
        tap(R.id.slyx_mlogin_foget_password);
        View titleBar = login.findViewById(R.id.slyx_base_title_bar);
        // A pushed view shows the title bar; once it is closed, the login view is visible again
        // and the bar is gone.
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        login.findViewById(R.id.slyx_realname_title_close).performClick();
        idle(0);
        assertTrue(top() instanceof MLoginCommonView);
        assertEquals(View.VISIBLE, top().getVisibility());
        assertEquals(View.GONE, titleBar.getVisibility());
        assertFalse(login.isFinishing());
        assertEquals(0, calls);
    }
}
