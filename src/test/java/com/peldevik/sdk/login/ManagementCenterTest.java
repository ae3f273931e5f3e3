/*
 * Drives ManagementCenterActivity under Robolectric against an AccountServer, one screen per test.
 * The intent's "view" extra or its "qrToken" extra picks the screen, and top() reads that screen
 * as the last child of the base content container. Each test first logs an account in, because the
 * session decides what view 13 shows: ModifyAccountView after a guest login and ModifyPasswordView
 * after a normal one. Input goes in through type() and submit(). Results are checked in three
 * places: on the server, in LoginSession's last account and in AccountStore's records.
 */
package com.peldevik.sdk.login;

import static com.peldevik.sdk.login.LoginFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevik.sdk.R;
import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.login.service.AccountStore;
import com.peldevik.sdk.login.service.LoginService;
import com.peldevik.sdk.login.service.LoginSession;
import com.peldevik.sdk.login.views.ModifyAccountView;
import com.peldevik.sdk.login.views.ModifyPasswordView;
import com.peldevik.sdk.login.views.PayDealView;
import com.peldevik.sdk.login.views.QrCodeLoginconfirmView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.server.AccountServer;

/** The account center's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagementCenterTest {
    /**
     * Seeds accounts, bills and QR codes, and reads back what the screens sent, such as a changed
     * password or who confirmed a QR token.
     */
    private final AccountServer server = AccountServer.start();
    private ManagementCenterActivity activity;

    /** Makes user (password secret1, VIP vip) on the server and logs it in as the login screen does. */
    static void login(String user, int vip) throws InterruptedException {
        // Seeds the account with the password every login here uses, then runs LoginService.login
        // from a separate plain Activity rather than from the activity under test.
        AccountServer.start().addAccount(user, "secret1");
        AccountServer.start().setVip(user, vip);
        // A one-element array lets the callback lambda write a result the test thread can read,
        // since a lambda can only capture effectively final locals.
        boolean[] ok = {false};
        LoginService.login(Robolectric.buildActivity(Activity.class).setup().get(), false, 1,
                (result, id, success, error, flag) -> ok[0] = success, user, "secret1");
        await(() -> ok[0]);
        assertTrue(ok[0]);
    }

    /** The top view of a BaseActivity's stack. */
    static View top(Activity activity) {
        // Screens are stacked as children of this container, so index count - 1 is the one shown;
        // an empty container makes getChildAt(-1) return null.
        ViewGroup content = activity.findViewById(R.id.slyx_base_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private View open(Intent intent) {
        // Each call builds a new activity and replaces the field, so later type(), submit() and
        // stored() calls act on the newest one.
        activity = Robolectric.buildActivity(ManagementCenterActivity.class, intent).setup().get();
        return top(activity);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks submit, past the view's 2 s guard against double clicks. */
    private void submit(View view) throws Exception {
        // getDeclaredField looks only at the view's own class, so the passed view must declare
        // lastClickTime itself; zeroing it makes the previous click look long past, so the 2 s
        // guard lets this click through.
        java.lang.reflect.Field last = view.getClass().getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(view, 0);
        activity.findViewById(R.id.slyx_modify_submit_bt).performClick();
    }

    private void awaitToast(String text) throws InterruptedException {
        // Polls because these toasts appear only after a server reply; the assertEquals then
        // reports the actual text on a mismatch.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Linear search by user name through AccountStore's records; it returns null when nothing
     * matches, so a caller's .password would then throw NullPointerException.
     */
    private AccountStore.AccountRecord stored(String user) {
        for (AccountStore.AccountRecord record : AccountStore.getInstance(activity).getAccounts()) {
            if (record.userName.equals(user)) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void guestRenamesTheAccountAndSetsAPassword() throws Exception {
        // The guest login comes first so that view 13 opens as ModifyAccountView, the screen where
        // the account name can be changed.
        boolean[] ok = {false};
        LoginService.guestLogin(Robolectric.buildActivity(Activity.class).setup().get(),
                (result, id, success, error, flag) -> ok[0] = success);
        await(() -> ok[0]);
        View view = open(new Intent().putExtra("view", 13));
        assertTrue(view instanceof ModifyAccountView);

        // A space breaks the account rule, so submit is refused locally and the toast can be read
        // at once without waiting.
        type(R.id.slyx_modify_username, "a b");
        submit(view);
        assertEquals(activity.getString(R.string.svc_account_rule), ShadowToast.getTextOfLatestToast());
        type(R.id.slyx_modify_username, "mc_renamed");
        // The new and confirm passwords differ, which is caught before any request; no old
        // password is typed on this first change.
        type(R.id.slyx_modify_new_password_et, "newpass1");
        type(R.id.slyx_modify_confirm_password_et, "newpass2");
        submit(view);
        assertEquals(activity.getString(R.string.cmge_password_match_error), ShadowToast.getTextOfLatestToast());

        // Once the passwords match, the rename and the new password go out; the checks below show
        // them on the server, in the last session and in AccountStore, with the
        // SDK_EXT_DANJI_ACCOUNT_UPDATE channel value read as 0.
        type(R.id.slyx_modify_confirm_password_et, "newpass1");
        submit(view);
        awaitToast(activity.getString(R.string.slyx_modify_password_ok));
        assertEquals("newpass1", server.password("mc_renamed"));
        AccountInfo last = LoginSession.getLastAccount(activity);
        assertEquals("mc_renamed", last.userName);
        assertEquals("newpass1", last.password);
        assertEquals("newpass1", stored("mc_renamed").password);
        assertEquals(0, ChannelInfo.getInt(activity, "SDK_EXT_DANJI_ACCOUNT_UPDATE"));
        // Running the main looper lets the posted close go through, after which the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Reopening view 13 shows the renamed account, and this second change fills in the old
        // password as well.
        view = open(new Intent().putExtra("view", 13));
        assertEquals("mc_renamed", ((EditText) activity.findViewById(R.id.slyx_modify_username)).getText().toString());
        type(R.id.slyx_modify_old_password_et, "newpass1");
        type(R.id.slyx_modify_new_password_et, "newpass3");
        type(R.id.slyx_modify_confirm_password_et, "newpass3");
        submit(view);
        awaitToast(activity.getString(R.string.slyx_modify_password_ok));
        assertEquals("newpass3", server.password("mc_renamed"));
    }

    @Test
    public void changePasswordIsCheckedByTheServerAndSaved() throws Exception {
        login("mc_pass", 0);
        // After a regular login, view 13 is ModifyPasswordView with the user name filled in and
        // disabled.
        View view = open(new Intent().putExtra("view", 13));
        assertTrue(view instanceof ModifyPasswordView);
        EditText user = activity.findViewById(R.id.slyx_modify_username);
        assertEquals("mc_pass", user.getText().toString());
        assertFalse(user.isEnabled());

        // The server refuses the wrong old password and its message becomes the toast, while the
        // stored password stays secret1.
        type(R.id.slyx_modify_old_password_et, "secret9");
        type(R.id.slyx_modify_new_password_et, "secret2");
        type(R.id.slyx_modify_confirm_password_et, "secret2");
        submit(view);
        awaitToast("Wrong password");
        assertEquals("secret1", server.password("mc_pass"));

        // Only the old password is retyped; the new and confirm fields still hold secret2 from the
        // first try.
        type(R.id.slyx_modify_old_password_et, "secret1");
        submit(view);
        awaitToast(activity.getString(R.string.slyx_modify_password_ok));
        assertEquals("secret2", server.password("mc_pass"));
        assertEquals("secret2", LoginSession.getLastAccount(activity).password);
        assertEquals("secret2", stored("mc_pass").password);
    }

    @Test
    public void billsOfTheMonthAppearPageByPageAndTheTabsSwitchMonth() throws Exception {
        login("mc_bills", 0);
        Calendar month = Calendar.getInstance();
        String now = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        // Thirteen bills on days 1 to 13 of this month, each at 10:DD so the times differ; for
        // example day 3 gives "yyyy-MM-03 10:03:00", "Gems 3" and "3.00".
        for (int day = 1; day <= 13; day++) {
            server.addBill("mc_bills", now + String.format("-%02d 10:%02d:00", day, day), "Gems " + day, day + ".00");
        }
        // One more bill on the 15th of the previous month, which only the last-month tab should
        // show.
        month.add(Calendar.MONTH, -1);
        server.addBill("mc_bills", new SimpleDateFormat("yyyy-MM").format(month.getTime()) + "-15 09:30:00",
                "Gold", "30.00");

        // View 1 opens this month's bills; the first page arrives asynchronously, with a spinner
        // footer while it loads.
        PayDealView deals = (PayDealView) open(new Intent().putExtra("view", 1));
        ListView list = activity.findViewById(R.id.slyx_paydeal);
        assertTrue(list.getFooterViewsCount() <= 1); // one spinner while the first page loads
        // getCount includes footer views, so the footer count is subtracted to count bill rows
        // only.
        await(() -> list.getCount() - list.getFooterViewsCount() >= 6);
        // at the list's end again and again while a page loads: one load, one spinner, each page once
        for (int scroll = 0; scroll < 4; scroll++) {
            // Reporting the last item as visible four times while a page loads must start just one
            // load, so the footer count stays 1.
            deals.onScroll(list, 0, list.getCount(), list.getCount());
        }
        assertEquals(1, list.getFooterViewsCount());
        await(() -> list.getCount() - list.getFooterViewsCount() >= 12);
        // A final scroll loads the 13th bill; with nothing left, the spinner footer is removed and
        // the list holds exactly 13 rows.
        deals.onScroll(list, 0, list.getCount(), list.getCount());
        await(() -> list.getCount() - list.getFooterViewsCount() >= 13 && list.getFooterViewsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getCount());
        // Rows are newest first: position 12 is day 1, and position 0 is day 13, shown as "MM-13
        // 10:13" without the year and seconds.
        assertEquals("Gems 1", ((TextView) list.getAdapter().getView(12, null, list)
                .findViewById(R.id.slyx_paydeal_textView2)).getText());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(now.substring(5) + "-13 10:13", ((TextView) row.findViewById(R.id.slyx_paydeal_textView1)).getText());
        assertEquals("Gems 13", ((TextView) row.findViewById(R.id.slyx_paydeal_textView2)).getText());
        assertEquals("13.00", ((TextView) row.findViewById(R.id.slyx_paydeal_textView3)).getText());
        assertTrue(activity.findViewById(R.id.slyx_base_deal_this_month).isSelected());

        View lastMonth = activity.findViewById(R.id.slyx_base_deal_last_month);
        // The last-month tab loads the one previous-month bill and moves the selected state from
        // the this-month tab to itself.
        lastMonth.performClick();
        ListView older = activity.findViewById(R.id.slyx_paydeal);
        await(() -> older.getCount() - older.getFooterViewsCount() == 1);
        assertEquals("Gold", ((TextView) older.getAdapter().getView(0, null, older)
                .findViewById(R.id.slyx_paydeal_textView2)).getText());
        assertTrue(lastMonth.isSelected());
        assertFalse(activity.findViewById(R.id.slyx_base_deal_this_month).isSelected());
    }

    @Test
    public void qrLoginConfirmSendsTheTokenAndCloses() throws Exception {
        login("mc_qr", 0);
        // Gets a fresh token; opening with the qrToken extra shows the confirm view, and
        // confirming records the logged-in user against that token and closes the activity.
        String token = server.newQrCode();
        assertTrue(open(new Intent().putExtra("qrToken", token)) instanceof QrCodeLoginconfirmView);
        activity.findViewById(R.id.qrcode_login_confirm).performClick();
        await(() -> activity.isFinishing());
        assertEquals("mc_qr", server.qrConfirmedBy(token));
    }

    @Test
    public void qrLoginCancelOrAnExpiredCodeClosesWithoutConfirming() throws Exception {
        login("mc_qr2", 0);
        String token = server.newQrCode();
        open(new Intent().putExtra("qrToken", token));
        // Cancel finishes the activity at once, with no await, and the server reports no
        // confirming user for the token.
        activity.findViewById(R.id.qrcode_login_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", server.qrConfirmedBy(token));

        // A token the server never issued still closes the activity on confirm, with the
        // expired-code toast.
        open(new Intent().putExtra("qrToken", "no-such-code"));
        activity.findViewById(R.id.qrcode_login_confirm).performClick();
        await(() -> activity.isFinishing());
        assertEquals("The QR code has expired", ShadowToast.getTextOfLatestToast());
    }
}
