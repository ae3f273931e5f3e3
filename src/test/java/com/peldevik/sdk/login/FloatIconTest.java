/*
 * Drives the floating icon through CmgeSdkManager and checks its window, position, menu, edge
 * hiding, VIP badge and shake toggling. Each test logs in with a fresh name, shows the icon at 0,
 * 300, and feeds it touches in screen coordinates that touch() shifts into the icon window's own
 * coordinates. The view is a singleton with static menu, shake and screen flags, so setUp and
 * tearDown reset them so that no test sees another's state.
 */
package com.peldevik.sdk.login;

import static com.peldevik.sdk.login.ManagementCenterTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peldevik.sdk.CmgeSdkManager;
import com.peldevik.sdk.R;
import com.peldevik.sdk.common.entity.ScreenConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The float icon and its menu, on a 320 x 470 px screen at density 1 (the icon is 50 px). */
@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CmgeSdkManager sdk = CmgeSdkManager.getInstance();
    private DragonControllerView dragon;

    @Before
    public void setUp() throws Exception {
        // Clears the singleton by reflection so that getInstance builds a new view with default
        // position and state for each test.
        Field instance = DragonControllerView.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ControllerMenu.isShowing = false;
        DragonControllerView.lastToggleTime = 0;
        dragon = DragonControllerView.getInstance(app);
    }

    @After
    public void tearDown() {
        // These statics outlive the test: one test turns shake on and another sets the screen flag
        // to 0, so both go back to shake off and flag 1.
        DragonControllerView.setIsshake(false);
        ScreenConfig.screenState.flag = 1;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private WindowManager.LayoutParams at() {
        return dragon.getWMParams();
    }

    /** A finger event at screen x, y, as the icon's window receives it. */
    private void touch(int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Shifts the point by the window's position: a tap at screen 20, 320 on an icon at 0, 300
        // arrives at 20, 20 inside the view.
        event.offsetLocation(-at().x, -at().y);
        dragon.dispatchTouchEvent(event);
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private View find(int id) {
        return dragon.findViewById(id);
    }

    @Test
    public void iconShowsOnlyAfterLoginAndHideRemovesIt() throws Exception {
        // Before any login, showing the icon adds no window.
        sdk.showDragonController(app, 0, 300);
        assertFalse(windows().contains(dragon));

        login("float_1", 0);
        sdk.showDragonController(app, 0, 300);
        assertTrue(windows().contains(dragon));
        assertEquals(300, at().y);
        assertEquals(View.GONE, find(R.id.slyx_dragon_icon_vip).getVisibility());

        sdk.hideDragonController(app);
        assertFalse(windows().contains(dragon));
    }

    @Test
    public void tapOpensMenuBesideIconAndSecondTapClosesIt() throws Exception {
        login("float_2", 0);
        sdk.showDragonController(app, 0, 300);
        // The point 20, 320 falls inside the 50 px icon at 0, 300, so it counts as a tap on the
        // icon.
        tap(20, 320);
        assertTrue(ControllerMenu.isShowing);
        assertTrue(windows().contains(dragon.menu.contentView));
        WindowManager.LayoutParams menu = (WindowManager.LayoutParams) dragon.menu.contentView.getLayoutParams();
        // For an icon at 0, 300 the menu window sits at 35, 305.
        assertEquals(35, menu.x);
        assertEquals(305, menu.y);
        // the icon does not hide while its menu is open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, find(R.id.slyx_dragon_icon_layout).getVisibility());

        tap(20, 320);
        assertFalse(ControllerMenu.isShowing);
        assertFalse(windows().contains(dragon.menu.contentView));
    }

    @Test
    public void dragMovesTheIconAndSnapsItToTheNearerEdge() throws Exception {
        login("float_3", 0);
        sdk.showDragonController(app, 0, 300);
        // The finger lands 10, 10 inside the icon at 0, 300. Moving to 200, 150 keeps that offset,
        // putting the icon at 190, 140.
        touch(MotionEvent.ACTION_DOWN, 10, 310);
        touch(MotionEvent.ACTION_MOVE, 200, 150);
        assertEquals(190, at().x);
        assertEquals(140, at().y);
        touch(MotionEvent.ACTION_UP, 200, 150);
        // On release the icon's centre, 190 + 25 = 215, is right of the 160 px midline, so it
        // snaps to 320 - 50 = 270. y stays at 140 and no menu opens after a drag.
        assertEquals(270, at().x);
        assertEquals(140, at().y);
        assertFalse(ControllerMenu.isShowing);

        // The finger lands 20, 20 inside the icon at 270, 140 and lifts at 100, 200 with no move
        // in between. The release still places the icon at 80, 180; its centre, 105, is left of
        // 160, so x snaps to 0.
        touch(MotionEvent.ACTION_DOWN, 290, 160);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(0, at().x);
        assertEquals(180, at().y);
    }

    @Test
    public void iconHidesAtTheEdgeAfterFiveSecondsAndATapBringsItBack() throws Exception {
        login("float_4", 0);
        sdk.showDragonController(app, 0, 300);
        // After 5 s untouched, the full icon is replaced by its hide image at the left edge, x 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, find(R.id.slyx_dragon_icon_layout).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.slyx_dragon_icon_hide).getVisibility());
        assertEquals(0, at().x);
        // A tap on the hidden icon only restores it; it does not open the menu.
        tap(5, 310);
        assertEquals(View.VISIBLE, find(R.id.slyx_dragon_icon_layout).getVisibility());
        assertEquals(View.GONE, find(R.id.slyx_dragon_icon_hide).getVisibility());
        assertFalse(ControllerMenu.isShowing);

        // on the right it hides past the edge and comes back one icon width in
        touch(MotionEvent.ACTION_DOWN, 10, 310);
        touch(MotionEvent.ACTION_UP, 250, 310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 270 + 50 = 320, the screen width.
        assertEquals(320, at().x);
        // A tap near the right edge at 318 brings x back from 320 to 270.
        tap(318, 310);
        assertEquals(270, at().x);
        assertEquals(View.VISIBLE, find(R.id.slyx_dragon_icon_layout).getVisibility());
    }

    @Test
    public void vipBadgeFollowsTheStoredLevelWhileTheScreenFlagIsSet() throws Exception {
        // The login stores level 3, so the badge shows the slyx_dragon_a_vip3 drawable.
        login("float_5", 3);
        sdk.showDragonController(app, 0, 300);
        ImageView badge = (ImageView) find(R.id.slyx_dragon_icon_vip);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.slyx_dragon_a_vip3, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // With the flag cleared, showing the icon again hides the badge; tearDown sets the flag
        // back to 1.
        ScreenConfig.screenState.flag = 0;
        sdk.showDragonController(app, 0, 300);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void shakeTogglesTheIconWhenEnabled() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The view registers its listener only if the SensorManager has an accelerometer, so the
        // test adds one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DragonControllerView.setIsshake(true);
        login("float_6", 0);
        sdk.showDragonController(app, 0, 300);
        assertTrue(shadowOf(sensors).hasListener(dragon.sensorListener));

        // Each reading is sent more than half a second of wall-clock time after the previous one.
        // The test expects the second reading to leave the icon visible and the third to hide it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        Thread.sleep(510);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{12, 0, 9.8f}).build());
        assertEquals(View.VISIBLE, dragon.getVisibility());
        Thread.sleep(510);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-8, 4, 9.8f}).build());
        assertEquals(View.GONE, dragon.getVisibility());

        // Hiding the icon also unregisters its sensor listener.
        sdk.hideDragonController(app);
        assertFalse(shadowOf(sensors).hasListener(dragon.sensorListener));
    }

    @Test
    public void menuItemsOpenTheAccountCenterOnTheirViews() throws Exception {
        login("float_7", 0);
        sdk.showDragonController(app, 0, 300);
        int[] items = {R.id.slyx_dragon_menu_account, R.id.slyx_dragon_menu_bill, R.id.slyx_dragon_menu_bbs,
                R.id.slyx_dragon_menu_service};
        // The "view" extra expected from each menu item, in the same order as items.
        int[] views = {13, 1, 5, 6};
        for (int i = 0; i < items.length; i++) {
            // A click on a menu item closes the menu, so each round taps the icon to open it
            // again.
            tap(20, 320);
            dragon.menu.contentView.findViewById(items[i]).performClick();
            assertFalse(ControllerMenu.isShowing);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(ManagementCenterActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(views[i], intent.getIntExtra("view", 0));
        }
    }
}
