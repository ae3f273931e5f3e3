/*
 * Tests the login service layer against AccountServer, an in-memory HTTP server in the same
 * process, under Robolectric. Asynchronous logins report through a LoginCallback that into()
 * copies into an Answer. await() then pumps the main looper until that Answer's ok is set.
 * Synchronous AccountService calls are checked on the code or message they return, and on server
 * state read back through AccountServer's public methods, such as lastCode for the verification
 * code a request produced.
 */
package com.peldevik.sdk.login.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.common.entity.AccountInfo;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.common.entity.RealNameSwitch;
import com.peldevik.sdk.common.entity.Response;
import com.peldevik.sdk.common.util.JsonUtil;
import com.peldevik.sdk.login.model.BillListResponse;
import com.peldevik.sdk.login.request.ChargeDetailRequest;
import com.peldevik.sdk.login.request.QrCodeLoginRequest;
import com.peldevik.sdk.login.request.UserRealNameDetailRequest;
import com.peldevik.sdk.login.response.RealNameResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountServer;

/** The services against the server stand-in; each test uses its own accounts and numbers. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private AccountServer server;
    private Activity activity;
    private AccountService service;

    /** What a LoginCallback got. */
    static class Answer {
        LoginResult result;
        int loginId;
        /**
         * Boxed, so null means the callback has not run yet; await polls on exactly this.
         */
        Boolean ok;
        String error;
        int flag;
    }

    @Before
    public void setUp() {
        server = AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = AccountService.getInstance(activity);
    }

    private Answer await(Answer answer) throws InterruptedException {
        // Polls for up to 10 seconds and returns the Answer even on timeout. In that case ok stays
        // null, and assertTrue or assertFalse on it throws while unboxing.
        for (long end = System.currentTimeMillis() + 10000; answer.ok == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // Runs what is queued on the paused main looper, so a callback posted to the main
            // thread gets delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    private LoginService.LoginCallback into(final Answer answer) {
        return (result, loginId, ok, error, flag) -> {
            answer.result = result;
            answer.loginId = loginId;
            answer.ok = ok;
            answer.error = error;
            answer.flag = flag;
        };
    }

    private Answer login(int type, String user, String password) throws InterruptedException {
        Answer answer = new Answer();
        // The tests pass type 1 with an account and password, and type 11 with a mobile and its
        // verification code as the password.
        LoginService.login(activity, false, type, into(answer), user, password);
        return await(answer);
    }

    @Test
    public void accountLoginKeepsSessionRecordTokenAndName() throws Exception {
        server.addAccount("alice_1", "secret1");
        // The server answers code 1 with "Wrong password", and the failed login leaves the stored
        // token empty.
        Answer wrong = login(1, "alice_1", "secret2");
        assertFalse(wrong.ok);
        assertEquals("Wrong password", wrong.error);
        assertEquals("", DeviceInfo.getToken(activity));

        Answer answer = login(1, "alice_1", "secret1");
        assertTrue(answer.ok);
        assertEquals(1, answer.loginId);
        assertEquals(0, answer.flag);
        assertEquals("alice_1", answer.result.userName);
        assertEquals("alice_1", LoginSession.getLastAccount(activity).userName);
        // On success the password is also kept in the AccountStore, as its first entry here.
        assertEquals("secret1", AccountStore.getInstance(activity).getAccounts().get(0).password);
        assertEquals("alice_1", DeviceInfo.getUserName(activity));
        // 36 is the length of a UUID string, which is what the server issues as a token.
        assertEquals(36, DeviceInfo.getToken(activity).length());
    }

    @Test
    public void mobileLoginCreatesTheAccountAndKeepsTheMobile() throws Exception {
        String phone = "13700000001";
        // The server keeps a six-digit code for the phone. The login below consumes it, so it can
        // serve only once.
        service.requestVcode(null, phone, 1);
        Answer answer = login(11, phone, server.lastCode(phone));
        assertTrue(answer.ok);
        assertEquals(11, answer.loginId);
        // flag is 0 for an existing account and 1 here, where the server has just made an account
        // for this mobile.
        assertEquals(1, answer.flag);
        assertEquals(phone, ChannelInfo.getLastMobile(activity));
    }

    @Test
    public void guestRegistrationThenLogin() throws Exception {
        Answer answer = new Answer();
        // Registers with no name, so the server makes up a name ("g" plus eight digits) and an
        // eight-character password.
        LoginService.guestLogin(activity, into(answer));
        assertTrue(await(answer).ok);
        assertEquals(1, answer.flag);
        AccountInfo last = LoginSession.getLastAccount(activity);
        assertEquals(last.userName, answer.result.userName);
        // The password saved on the device matches the one the server made up.
        assertEquals(server.password(last.userName), last.password);
        assertEquals(1, ChannelInfo.getInt(activity, "SDK_EXT_DANJI_ACCOUNT_UPDATE"));
    }

    @Test
    public void modifyAccountRenamesIt() {
        server.addAccount("bob_old", "pass_old");
        // Argument order is new name, old name, old password, new password. The server moves the
        // account under the new name and swaps any token held for the old one.
        assertEquals(0, service.modifyAccount("bob_new", "bob_old", "pass_old", "pass_new").code);
        assertNull(server.password("bob_old"));
        assertEquals("pass_new", server.password("bob_new"));
    }

    @Test
    public void changePasswordByOldPasswordOrByCode() {
        String phone = "13700000002";
        server.addAccount(phone, "pass_a");
        // Kind 1 checks the old password, the second argument.
        assertEquals("Wrong password", service.changePassword(phone, "pass_x", "pass_b", "", 1).message);
        assertEquals(0, service.changePassword(phone, "pass_a", "pass_b", "", 1).code);
        service.requestVcode(null, phone, 1);
        // Kind 2 ignores the old password and checks the code. addAccount stores no mobile, so the
        // server looks the code up under the account name, here the phone.
        assertEquals(0, service.changePassword(phone, "", "pass_c", server.lastCode(phone), 2).code);
        assertEquals("pass_c", server.password(phone));
    }

    @Test
    public void requestVcodeSendsACodeToAMobileOnly() {
        assertEquals(0, service.requestVcode(null, "13700000003", 1).code);
        // The server formats with %06d, so leading zeros are kept and the code is always six
        // digits.
        assertTrue(server.lastCode("13700000003").matches("[0-9]{6}"));
        // The server accepts only "1" followed by ten digits.
        assertEquals("Not a mobile number", service.requestVcode(null, "12345", 1).message);
    }

    @Test
    public void submitRealNameMarksTheAccountVerified() throws Exception {
        server.addAccount("dave_1", "secret1");
        // Set before login, because the requirement reaches the client in the login answer's
        // realName.
        server.setRealName("dave_1", AccountServer.MUST);
        login(1, "dave_1", "secret1");
        assertEquals(RealNameSwitch.Requirement.MUST, new RealNameSwitch(activity).getRequirement());

        String phone = "13700000004";
        service.requestVcode(null, phone, 2);
        RealNameResponse response = service.submitRealName(
                new UserRealNameDetailRequest("Dave", "110101199001011234", phone, server.lastCode(phone)));
        assertEquals(0, response.code);
        assertEquals(1, response.info.getResultCode());
        // The client's requirement changes only after this refresh, though the server already
        // switched the account to NOT_NEED.
        RealNameSwitch.refreshStatus(activity);
        assertEquals(RealNameSwitch.Requirement.NOT_NEED, new RealNameSwitch(activity).getRequirement());
    }

    @Test
    public void queryChargeDetailsByPage() throws Exception {
        server.addAccount("erin_1", "secret1");
        for (int day = 1; day <= 7; day++) {
            server.addBill("erin_1", "2024-05-0" + day + " 10:00:00", "Gems " + day, day + ".00");
        }
        // Filtered out by the month 202405, so only the seven May bills count.
        server.addBill("erin_1", "2024-04-30 10:00:00", "Gems April", "9.00");
        login(1, "erin_1", "secret1");
        // six bills a page, newest first: page 2 of May holds the oldest
        BillListResponse page = JsonUtil.parse(BillListResponse.class,
                service.queryChargeDetails(new ChargeDetailRequest(2, 202405)));
        // Seven bills at six a page gives (7 + 5) / 6 = 2 pages. Page 2 holds index 6 of the
        // newest-first list, which is the May 1 bill.
        assertEquals(2, page.totalPages);
        assertEquals(1, page.bills.length);
        assertEquals("2024-05-01 10:00:00", page.bills[0].time);
        assertEquals("Gems 1", page.bills[0].description);
    }

    @Test
    public void qrCodeLoginConfirmsTheToken() throws Exception {
        server.addAccount("fay_1", "secret1");
        login(1, "fay_1", "secret1");
        // Registered with "" as its confirmer until a logged-in user confirms it.
        String token = server.newQrCode();
        // The server finds the confirming user from the session token, so the login above is
        // required.
        String json = service.qrCodeLogin(new QrCodeLoginRequest(token, 3, DeviceInfo.getDeviceId(activity)));
        assertEquals(0, JsonUtil.parse(Response.class, json).code);
        assertEquals("fay_1", server.qrConfirmedBy(token));
    }
}
