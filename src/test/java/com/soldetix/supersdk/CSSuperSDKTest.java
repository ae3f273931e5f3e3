/*
 * Drives the user plug-in (CSSuperSDKUser) and the pay plug-in (CSSuperSDKPay) through the LYSDK
 * host singleton, the way a game activity does, with AccountServer answering their requests. Each
 * test initialises the host with a login type and a float-dialog setting through host(), calls the
 * plug-in, then waits for the string the plug-in reported into the host's results list. LYSDK
 * keeps one results list, and the plug-in and float icon are singletons. So setUp clears the list
 * and nulls their static instance fields before each test. Login screens are built from the intent
 * the plug-in started and filled in by resource id. Whether the float icon is showing is read from
 * the shadow window manager.
 */
package com.soldetix.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;

import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.SDKParams;
import com.ly.sdk.UserExtraData;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.login.DragonControllerView;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.utils.ResUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import standin.server.AccountServer;

/** The plug-ins driven through the host stand-in, as a game's activity drives them. */
@RunWith(RobolectricTestRunner.class)
public class CSSuperSDKTest {
    private AccountServer server;
    private Activity game;
    /**
     * The host's own synchronized list, not a copy, so it sees results appended from any thread.
     */
    private List<String> results;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        // Both classes must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException and setUp fails.
        reset(CSSuperSDKSDK.class);
        reset(DragonControllerView.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        results = LYSDK.getInstance().getResults();
        results.clear();
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }

    /** The host starts with these settings and creates the user plug-in. */
    private CSSuperSDKUser host(String loginType, String floatDialog) {
        // SDKParams.getInt throws for a missing key, so both settings are always given.
        LYSDK.getInstance().init(game, new SDKParams("CHANNLE_LOGINTYPE", loginType,
                "CHANNLE_FLOATDIALOG_SETTING", floatDialog));
        return new CSSuperSDKUser(game);
    }

    private boolean iconShown() {
        Context app = RuntimeEnvironment.getApplication();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Checks by identity that the icon singleton, taken on the application context, is among
        // the views added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()
                .contains(DragonControllerView.getInstance(app));
    }

    /** The first result starting with prefix, waited for; fails after 10 s. */
    private String await(String prefix) throws InterruptedException {
        // Idles the looper before each search, so results from posted tasks are seen on the first
        // pass.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronized list needs its lock held, or a concurrent add could throw
            // ConcurrentModificationException.
            synchronized (results) {
                for (String result : results) {
                    if (result.startsWith(prefix)) {
                        return result;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + results);
    }

    /** The login screen the plug-in opened. */
    private LoginActivity opened() {
        // getNextStartedActivity removes the intent it returns, so a second call gets the next one
        // or null.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private JSONObject logIn(LoginActivity login, String user, String password, String reported)
            throws Exception {
        // The account is added just before login, so the server knows it when the click posts.
        server.addAccount(user, password);
        ((EditText) login.findViewById(ResUtil.getId(login, "slyx_login_username_et"))).setText(user);
        ((EditText) login.findViewById(ResUtil.getId(login, "slyx_login_password_et"))).setText(password);
        login.findViewById(ResUtil.getId(login, "slyx_mlogin_common_lbt")).performClick();
        // Strips the prefix. For example "onLoginResult {...}" leaves the JSON object the plug-in
        // reported.
        return new JSONObject(await(reported).substring(reported.length()));
    }

    @Test
    public void initReportsSuccessAndHostPauseResumeMoveTheFloatIcon() throws Exception {
        host("0", "0");
        // Creating the plug-in reports init at once, as the first result with code 1.
        assertEquals("onResult 1 init success", results.get(0));
        // With a saved login, the host's onResume shows the icon and onPause removes it.
        DeviceInfo.saveLogin(game, "token", "player", 0, 0);
        LYSDK.getInstance().onResume();
        assertTrue(iconShown());
        LYSDK.getInstance().onPause();
        assertFalse(iconShown());

        // A fresh plug-in is needed to take the new float setting. With "1" the icon stays hidden
        // even after onResume.
        reset(CSSuperSDKSDK.class);
        host("0", "1");
        LYSDK.getInstance().onResume();
        assertFalse(iconShown());
    }

    @Test
    public void passwordLoginReachesTheHost() throws Exception {
        host("0", "0").login();
        JSONObject login = logIn(opened(), "host_p1", "secret1", "onLoginResult ");
        assertEquals("host_p1", login.getString("username"));
        assertFalse(login.getString("userid").isEmpty());
        assertFalse(login.getString("timestamp").isEmpty());
        // 32 is the length of the hex MD5 sign the server returns.
        assertEquals(32, login.getString("sign").length());
        assertTrue(iconShown());
    }

    @Test
    public void mobileLoginScreenLeftReportsFailure() throws Exception {
        // Login type "1" opens the mobile screen, recognised by its get-code button.
        host("1", "0").login();
        LoginActivity login = opened();
        assertNotNull(login.findViewById(ResUtil.getId(login, "slyx_mlogin_get_vercode")));
        // Leaving the screen reports code 5 as a failed login.
        login.onBackPressed();
        assertEquals("onResult 5 sdk login fail", await("onResult 5"));
    }

    @Test
    public void switchLoginReachesTheHostWithoutIconWhenClosed() throws Exception {
        // A switch reports through onSwitchAccount, not onLoginResult.
        host("0", "1").switchLogin();
        JSONObject login = logIn(opened(), "host_p2", "secret2", "onSwitchAccount ");
        assertEquals("host_p2", login.getString("username"));
        assertFalse(iconShown());
    }

    @Test
    public void logoutClearsTheTokenThenReachesTheHost() {
        CSSuperSDKUser user = host("0", "0");
        DeviceInfo.saveLogin(game, "token", "player", 0, 0);
        LYSDK.getInstance().onResume();
        user.logout();
        assertEquals("", DeviceInfo.getToken(game));
        assertFalse(iconShown());
        // onLogout comes last, after the token was cleared and the icon removed.
        assertEquals("onLogout", results.get(results.size() - 1));
    }

    @Test
    public void payPassesYuanAndAnUnpaidOrderFails() throws Exception {
        host("0", "0");
        // Without this, await("onResult 1") would match "onResult 1 init success" before the pay
        // result "onResult 11".
        results.clear();
        PayParams params = new PayParams();
        params.setServerId("s1");
        params.setRoleId("pay_role");
        params.setProductId("gems_60");
        // 600 fen; the server records price 6, since 600 / 100 = 6 yuan.
        params.setPrice(600);
        new CSSuperSDKPay().pay(params);
        // The server records every order unpaid, so the plug-in reports code 11.
        assertEquals("onResult 11 sdk pay failed.", await("onResult 1"));
        List<JSONObject> orders = server.orders();
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("gems_60", order.getString("productId"));
        assertEquals(6, order.getInt("price"));
        assertFalse(order.getBoolean("paid"));
    }

    @Test
    public void exitDialogConfirmGives36CancelGives37() {
        CSSuperSDKUser user = host("0", "0");
        // Confirm reports 36 and the neutral button 37, read as the last result.
        assertEquals("onExit 36", exit(user, DialogInterface.BUTTON_POSITIVE));
        assertEquals("onExit 37", exit(user, DialogInterface.BUTTON_NEUTRAL));
    }

    private String exit(CSSuperSDKUser user, int button) {
        user.exit();
        // Lets the exit dialog be shown before its button is looked up. The second idle delivers
        // the onExit posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void submitExtraDataRecordsTheRole() throws Exception {
        UserExtraData data = new UserExtraData();
        data.setServerID(7);
        data.setServerName("East");
        data.setRoleID("extra_role");
        data.setRoleName("Knight");
        data.setRoleLevel("12");
        host("0", "0").submitExtraData(data);
        JSONObject role = null;
        // submitExtraData reports nothing to the host, so the test polls the server's recorded
        // roles instead and keeps the last match.
        for (long end = System.currentTimeMillis() + 10000; role == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            for (JSONObject r : server.roles()) {
                role = r.getString("roleId").equals("extra_role") ? r : role;
            }
        }
        assertNotNull(role);
        assertEquals("7", role.getString("serverId"));
        assertEquals("Knight", role.getString("roleName"));
        assertEquals("12", role.getString("roleLevel"));
    }

    @Test
    public void supportedMethods() {
        CSSuperSDKUser user = host("0", "0");
        for (String method : new String[] {"login", "exit", "submitExtraData", "logout", "switchLogin"}) {
            assertTrue(method, user.isSupportMethod(method));
        }
        // Only the pay plug-in answers for "pay".
        assertFalse(user.isSupportMethod("pay"));
        assertTrue(new CSSuperSDKPay().isSupportMethod("pay"));
    }
}
