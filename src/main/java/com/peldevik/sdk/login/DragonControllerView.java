/*
 * Shows a draggable floating icon in its own overlay window, kept as one shared instance through
 * getInstance. attach reads the stored token and VIP values, updates the icon art and, when a
 * token exists and SdkFlags.enabled is set, calls addToWindow. addToWindow picks a window type by
 * API level and permission, adds the view and starts a five-second timer that tucks the icon
 * against the nearer edge. onTouchEvent drives the rest: a drag moves the window, a release snaps
 * it to the left or right edge, and a tap restores a tucked icon or opens and closes the
 * ControllerMenu through layoutMenu. The static ControllerMenu.isShowing flag gates dragging,
 * hiding and shake toggling.
 */
package com.peldevik.sdk.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevik.sdk.common.config.SdkFlags;
import com.peldevik.sdk.common.util.DimenUtil;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.common.entity.ScreenConfig;
import com.peldevik.sdk.common.entity.ChannelInfo;
import com.peldevik.sdk.common.entity.DeviceInfo;
import com.peldevik.sdk.utils.ResUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DragonControllerView extends FrameLayout {
    private static DragonControllerView instance = null;
    /**
     * Icon size in dp; converted to pixels wherever edge positions and menu offsets are worked
     * out.
     */
    private int iconWidthDp = 50;
    private int iconHeightDp = 50;
    private int statusBarHeight = 0;
    private SensorManager sensorManager;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Touch-down position, with the status bar height taken off y, compared on release to tell a
     * tap from a drag.
     */
    private int downRawX, downRawY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Finger position inside the view at touch-down; subtracting it keeps the grabbed point under
     * the finger while dragging.
     */
    private int touchOffsetX = 0;
    private int touchOffsetY = 0;
    private int rawX;
    private int rawY;
    private boolean attached = false;
    /**
     * False while a finger is down, so the hide timer's onFinish does nothing mid-gesture.
     */
    private boolean touchable = true;
    /**
     * True once the timer has tucked the icon; blocks dragging until a tap restores it.
     */
    private boolean hidden = false;
    private CountDownTimer hideTimer;
    WindowManager windowManager;
    private View iconLayout = null;
    private ImageView iconImage = null;
    private ImageView vipImage = null;
    private ImageView hideImage = null;
    private TextView msgLeft;
    private TextView msgRight;
    private static boolean shakeEnabled = false;
    /**
     * Shared by all instances; enforces a gap of at least 2000 ms between shake toggles.
     */
    static long lastToggleTime = 0;
    ControllerMenu menu;
    View view;

    /**
     * Synchronized so concurrent first calls build a single view; the first caller's context is
     * kept and later contexts are ignored.
     */
    public static synchronized DragonControllerView getInstance(Context context) {
        if (instance == null)
            instance = new DragonControllerView(context);
        return instance;
    }

    private DragonControllerView(Context context) {
        super(context);
        Logger2.log("DragonControllerView is Created.");
        this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        this.layoutParams = new WindowManager.LayoutParams();
        // Integer.MIN_VALUE means "not placed yet". addToWindow takes the caller's x and y only
        // while this value is still set, so a re-attach keeps the last position.
        this.layoutParams.x = Integer.MIN_VALUE;
        this.layoutParams.y = Integer.MIN_VALUE;
        this.menu = new ControllerMenu(this, windowManager);
        Logger2.log("ControllerMenu instance is Created.");

        initViews();
    }
    /**
     * Type 1 shows the left badge, 0 the right one, 2 hides both; a channel id of 0 or
     * Integer.MIN_VALUE leaves the badges untouched, and an empty channel name hides both.
     */
    private void updateMsgVisibility(int type) {
        int channelId=ChannelInfo.getChannelId(getContext());
        if (channelId == 0 || Integer.MIN_VALUE == channelId) {
            return;
        }
        String channel = ChannelInfo.getChannelName(getContext()).trim();
        if (null == channel || "".equals(channel)||type==2) {
            // 当未收到消息
            msgLeft.setVisibility(View.GONE);
            msgRight.setVisibility(View.GONE);
        } else {
            // 收到消息
            if (type == 1) {
                msgLeft.setVisibility(View.VISIBLE);
                msgRight.setVisibility(View.GONE);
            } else {
                msgLeft.setVisibility(View.GONE);
                msgRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新屏幕宽高
     */
    private void updateScreenSize() {
        // Also called from dispatchDraw and layoutMenu, so edge math uses the current display size
        // after a rotation.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Views are looked up by resource name through ResUtil, so the layout's ids must match these
     * strings; both badges start visible only for a real channel id.
     */
    private void initViews() {
        updateScreenSize();

        view = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "slyx_dragon_controller"),
                null);

        iconLayout = view.findViewById(ResUtil.getId(getContext(), "slyx_dragon_icon_layout"));
        vipImage = (ImageView) view.findViewById(ResUtil.getId(getContext(), "slyx_dragon_icon_vip"));
        iconImage = (ImageView) view.findViewById(ResUtil.getId(getContext(), "slyx_dragon_icon"));
        hideImage = (ImageView) view.findViewById(ResUtil.getId(getContext(), "slyx_dragon_icon_hide"));
        msgLeft = (TextView) view.findViewById(ResUtil.getId(getContext(), "slyx_dragon_icon_msg_left"));
        msgRight = (TextView) view.findViewById(ResUtil.getId(getContext(), "slyx_dragon_icon_msg_right"));
        int channelId=ChannelInfo.getChannelId(getContext());
        if (channelId == 0 || Integer.MIN_VALUE == channelId) {
            msgLeft.setVisibility(View.GONE);
            msgRight.setVisibility(View.GONE);
        } else {
            msgLeft.setVisibility(View.VISIBLE);
            msgRight.setVisibility(View.VISIBLE);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void startHideTimer() {
        // No countdown starts while the menu is open.
        if(!ControllerMenu.isShowing) {
            // Single 5000 ms countdown; only onFinish does work.
            hideTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Skips hiding if a finger is down, the view was removed or the menu opened
                    // during the countdown.
                    if (touchable && attached && !ControllerMenu.isShowing) {
                        // 隐藏图标
                        hidden = true;
                        iconLayout.setVisibility(View.GONE);
                        hideImage.setVisibility(View.VISIBLE);
                        // 判断图标在左边还是右边，设置不同的图标，同时更新位置信息
                        if (layoutParams.x > screenWidth / 2) {
                            // 右边
                            setHideDragonIcon(false);
                            layoutParams.x = screenWidth;
                        } else {
                            // 左边
                            setHideDragonIcon(true);
                            layoutParams.x = 0;
                        }
                        // Failures are ignored, since the view may already have left the window.
                        try {
                            windowManager.updateViewLayout(DragonControllerView.this, layoutParams);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            hideTimer.start();
        }
    }

    /**
     * Only read in attach, so it must be set before attach for the shake listener to be
     * registered.
     */
    public static void setIsshake(boolean isshake) {
        shakeEnabled = isshake;
    }

    /**
     * Dismisses the menu first; attached is cleared even if removeView throws, so a later attach
     * can add the view again. The shake listener is left to detach.
     */
    public void removeFromWindow() {
        if (ControllerMenu.isShowing) {
            Logger2.log("removeControllerView()- now remove menu");
            menu.dismiss();
        }
        if (this.attached) {
            Logger2.log("removeControllerView()- now remove dragon");
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
            }
            this.attached = false;
        }
    }

    public void addToWindow(int x, int y) {
        Logger2.log("DragonControllerView - addToWindow" + "(" + x + "," + y + ") called");
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 处理 API 28+ 的刘海屏问题
        Logger2.log("DragonControllerView - 1");
        // On API 28 and up the window uses the default cutout mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;

        }

        // API 26 and up use the overlay type; API 23 and 24 check permission below; every other
        // level uses TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                    == PackageManager.PERMISSION_GRANTED) {
                this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                // Starts from TYPE_TOAST, then asks AppOpsManager through reflection: it reads
                // Context.APP_OPS_SERVICE, calls checkOp with op 24, the calling uid and the
                // package name, and switches to TYPE_PHONE only when the result equals
                // MODE_ALLOWED. Any reflection failure keeps TYPE_TOAST.
                this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                Class clazz = null;
                try {
                    clazz = Class.forName("android.content.Context");

                    Field field = clazz.getDeclaredField("APP_OPS_SERVICE");

                    field.setAccessible(true);
                    Object object = field.get(clazz);
                    if (!(object instanceof String)) {
                        this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }

                    String op_service = (String) object;
                    Method method = clazz.getMethod("getSystemService", String.class);
                    Object invoke = method.invoke(getContext(), op_service);
                    Class<?> c = Class.forName("android.app.AppOpsManager");
                    field = c.getDeclaredField("MODE_ALLOWED");
                    field.setAccessible(true);

                    method = c.getMethod("checkOp",
                            Integer.TYPE, Integer.TYPE, String.class);
                    int m = (Integer) method.invoke(invoke, Integer.valueOf(24),
                            Binder.getCallingUid(), getContext().getPackageName());
                    if (m == field.getInt(c)) {
                        this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }

                } catch (Exception e) {
                }

            }

        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the icon reach the windows behind it.
        this.layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Logger2.log("DragonControllerView - 2");
        // Top-left gravity makes x and y offsets from the screen's top-left corner, matching the
        // raw touch math in onTouchEvent.
        this.layoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
        this.layoutParams.format = PixelFormat.RGBA_8888;
        Logger2.log("DragonControllerView - 3");
        // Caller coordinates apply only on first placement; after that the last stored position
        // wins.
        if (this.layoutParams.x == Integer.MIN_VALUE)
            this.layoutParams.x = x;
        if (this.layoutParams.y == Integer.MIN_VALUE)
            this.layoutParams.y = y;
        Logger2.log("DragonControllerView - 4");
         try {
             // layoutMenu needs the view already added because setWMParams updates its layout; it
             // runs with the menu gone to clamp the icon position, and removeFromWindow then only
             // dismisses the menu because attached is still false. On any exception attached stays
             // false.
             this.windowManager.addView(this, this.layoutParams);
             this.menu.setVisibility(View.GONE);
             layoutMenu(getContext());
             removeFromWindow();
             this.menu.setVisibility(View.VISIBLE);
         } catch (Exception e){
             e.printStackTrace();
             return;
         }


        this.attached = true;
        Logger2.log("isExist is now equals to true");

        startHideTimer();
        // Badge side follows the icon's half of the screen.
        if (layoutParams.x > screenWidth / 2) {
            updateMsgVisibility(0);
        } else {
            updateMsgVisibility(1);
        }
    }

    /**
     * Example: finger at raw (600, 400) having pressed the view at (20, 30) gives a window corner
     * of (580, 370).
     */
    public void updatePosition() {
        this.layoutParams.x = (this.rawX - this.touchOffsetX);
        this.layoutParams.y = (this.rawY - this.touchOffsetY);
        windowManager.updateViewLayout(this, this.layoutParams);
    }

    /**
     * The VIP icon is refreshed even when nothing is attached; a missing or empty token, an
     * attached view or a cleared SDK flag skips the rest.
     */
    public synchronized void attach(int x, int y) {
        String curToken = DeviceInfo.getToken(getContext());
        int level = DeviceInfo.getInt(getContext(), "vipLevel");
        int vipvalid = DeviceInfo.getInt(getContext(), "vipValid");
        updateVipIcon(level, vipvalid);
        if (null != curToken && !"".equals(curToken) && !this.attached && (SdkFlags.enabled)) {
            Logger2.log("Dragon is going to be attached to window");
            addToWindow(x, y);
            // Listener is registered at the fastest sensor rate; the registration result is only
            // logged.
            if (shakeEnabled) {
                sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
                // 给重力加速度感应器注册一个监听器，这样就可以用来监听手机的摇一摇状态
                Logger2.log("==================" + sensorManager
                        .registerListener(sensorListener, sensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                SensorManager.SENSOR_DELAY_FASTEST));
            }
        }
    }

    /**
     * Places the icon and menu side by side: on the right half the menu opens to the icon's left
     * overlapping 30% of its width, on the left half it starts 70% of the icon width to its right.
     * Example at density 3: icon 150 px, menu 600 px, icon x 900 on a 1080 screen gives menu x 900
     * - 600 + 45 = 345.
     */
    protected void layoutMenu(Context context) {// 传过来的是dragon的context
        updateScreenSize();
        WindowManager.LayoutParams params = getWMParams();
        int iconX = 0, iconY;
        Logger2.log("addMenuView()- 1");
        if (params.x > getWindow_width() / 2) {
            // 最右边

            menu.contentView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_right"));
            menu.refreshSize();
            // If the menu would run past the left edge, the icon is moved right to menu width
            // minus 45 px (at density 3), capped so it stays on screen, and the menu sits at x 0.
            if (params.x - (menu.width - (int) (0.3 * DimenUtil.dpToPx(getContext(), iconWidthDp))) < 0) {
                // 贴屏幕边
                params.x = menu.width - (int) (0.3 * DimenUtil.dpToPx(getContext(), iconWidthDp));
                if (params.x > (getWindow_width() - DimenUtil.dpToPx(getContext(),
                        iconWidthDp))) {
                    params.x = (getWindow_width() - DimenUtil.dpToPx(getContext(),
                            iconWidthDp));
                }
            } else {
                // 悬空
                iconX = (params.x - menu.width)
                        + (int) (0.3 * DimenUtil.dpToPx(getContext(), iconWidthDp));// 显示menu之后的，dragon相对menu的位置
            }
        } else {
            // 最左边
            menu.contentView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_left"));
            menu.refreshSize();
            // Example at density 3: icon at x 500, menu 600 px on a 1080 screen gives menu x 605,
            // past 480, so the icon moves to 375 and the menu to 480; a negative result pins the
            // icon at 0 and the menu at 105.
            params.x = params.x < 0 ? 0 : params.x;
            iconX = (params.x + (int) (0.7 * DimenUtil.dpToPx(getContext(), iconWidthDp)));
            if (iconX > getWindow_width() - menu.width) {
                // 超过屏幕右边界
                params.x = getWindow_width()
                        - menu.width
                        - (int) (0.7 * DimenUtil.dpToPx(getContext(),
                        iconWidthDp));
                iconX = (getWindow_width() - menu.width);
                if (params.x < 0) {
                    params.x = 0;
                    iconX = (int) (0.7 * DimenUtil.dpToPx(getContext(), iconWidthDp));
                }
            }
        }
        Logger2.log("addMenuView()- 2");
        // Applies the clamped icon position before the menu is shown.
        this.setWMParams(params);
        // 设置menu初始y值
        iconY = params.y
                + (DimenUtil.dpToPx(getContext(), iconHeightDp) - DimenUtil.dpToPx(getContext(),
                ControllerMenu.heightDp)) / 2;
        Logger2.log("addMenuView()- 3");

        menu.showAt(iconX, iconY);
        Logger2.log("addMenuView()- 4");
    }

    /**
     * Does nothing unless attached; besides removing the view it stops shake sensing.
     */
    public synchronized void detach() {
        if (this.attached) {
            removeFromWindow();
            if(sensorManager!=null)
                sensorManager.unregisterListener(sensorListener);
        }
    }

    public void updateVipIcon(int level, int valid) {
        if (iconLayout == null || iconImage == null || vipImage == null) {
            return;
        }
        // Levels 1 to 5 show the VIP badge only when ScreenConfig.screenState.flag is nonzero;
        // with flag 0 control falls through to default. Level 3, for example, loads
        // slyx_dragon_a_vip3.
        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (0 != ScreenConfig.screenState.flag) {
                    vipImage.setVisibility(View.VISIBLE);

                    String vipimg = "slyx_dragon_a_vip" + level;
                    iconImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_background_a"));
                    vipImage.setImageResource(ResUtil.getDrawableId(getContext(),
                            vipimg));
                    return;
                }
            default:
                iconImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_img"));
                vipImage.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Refreshes the screen size on every draw.
        updateScreenSize();
        super.dispatchDraw(canvas);
    }

    public WindowManager.LayoutParams getWMParams() {
        return this.layoutParams;
    }

    public int getWindow_width() {
        return screenWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // frame.top is taken as the status bar height and subtracted from raw y so touch positions
        // line up with layoutParams.y.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        this.rawX = (int) event.getRawX();
        this.rawY = (int) (event.getRawY() - statusBarHeight);
        Logger2.debug("当前x坐标：" + rawX + "=========当前y坐标:" + rawY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger2.debug("===========按下============");
                // A press clears the stored message flag, hides both badges and stops the hide
                // countdown.
                ChannelInfo.putInt(getContext(), "SDK_EXT_MESSAAGE_OPEN", 0);
                msgLeft.setVisibility(View.GONE);
                msgRight.setVisibility(View.GONE);
                // 隐藏计时器
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                touchable = false;

                // 记录按下位置，用于判断down-up间移动小于10时触发Dragon点击事件
                this.downRawX = (int) event.getRawX();
                this.downRawY = (int) (event.getRawY() - statusBarHeight);
                // 得到手指触摸Dragon之后，Dragon运动的轨迹
                this.touchOffsetX = (int) event.getX();
                this.touchOffsetY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger2.debug("===========拖动============");
                if (!ControllerMenu.isShowing && !hidden) {
                    updatePosition();
                }

                break;
            case MotionEvent.ACTION_UP:
                Logger2.debug("===========取消点击============");
                // 弹起判断up-down之间的差值，小于10触发点击事件
                if (Math.abs(downRawX - rawX) < 10 && Math.abs(downRawY - rawY) < 10) {
                    // 点击事件
                    if (hidden) {
                        // 隐藏状态->显示状态
                        iconLayout.setVisibility(View.VISIBLE);
                        hideImage.setVisibility(View.GONE);
                        // 更新位置信息，供移动时重新排列

                        if (rawX > screenWidth / 2) {
                            // 右边
                            // 更新layoutParams
                            layoutParams.x = screenWidth - DimenUtil.dpToPx(getContext(), iconWidthDp);
                        }
                        windowManager.updateViewLayout(this, layoutParams);

                        hidden = false;
                    } else {
                        // With the menu closed, a tap hides the badges, snaps the icon to the
                        // right edge when needed and opens the menu; with it open, it closes it
                        // and shows the badge for the icon's side.
                        if (!ControllerMenu.isShowing) {
                            updateMsgVisibility(2);
                            if (rawX > screenWidth / 2) {
                                // 右边
                                // 更新layoutParams
                                layoutParams.x = screenWidth - DimenUtil.dpToPx(getContext(), iconWidthDp);
                            }
                            windowManager.updateViewLayout(this, layoutParams);
                            layoutMenu(getContext());
                        } else {
                            menu.dismiss();
                            if (rawX > screenWidth / 2) {
                                updateMsgVisibility(0);
                            } else {
                                updateMsgVisibility(1);
                            }
                        }
                    }
                    rawX = downRawX;
                    rawY = downRawY;

                } else {
                    // 移动事件

                    if (!ControllerMenu.isShowing && !hidden) {
                        // 得到dragon的左上角的位置
                        int finalX = rawX - touchOffsetX;
                        int finalY = rawY - touchOffsetY;
                        int offsetX = 0;
                        if (rawX < screenWidth / 2) {
                            // 左边
                            offsetX = 0;
                        } else {
                            // 右边
                            offsetX = screenWidth - DimenUtil.dpToPx(getContext(), iconWidthDp);
                        }
                        layoutParams.x = offsetX;
                        layoutParams.y = finalY;
                        windowManager.updateViewLayout(this, layoutParams);
                        if (offsetX == 0) {
                            updateMsgVisibility(1);
                        } else {
                            updateMsgVisibility(0);
                        }
                    }
                }
                // 重置
                this.downRawX = 0;
                this.downRawY = 0;

                this.touchOffsetY = 0;
                this.touchOffsetX = 0;
                touchable = true;

                startHideTimer();
                break;

        }

        // Returning true consumes the gesture so MOVE and UP events keep arriving.
        return true;
    }

    // 根据VIP等级设置不同的隐藏Dragon图片资源
    public void setHideDragonIcon(boolean lefttoright) {
        int vipLevel = DeviceInfo.getInt(getContext(), "vipLevel");
        boolean isHaveVip;
        if (vipLevel >0 && vipLevel <= 5) {
            isHaveVip = true;
        } else {
            isHaveVip = false;
        }
            if (lefttoright) {
                if (isHaveVip) {
                    hideImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_img_hide_right1"));
                } else {
                    // 左边隐藏样式
                    hideImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_img_hide_right"));
                }

            } else {
                if (isHaveVip) {
                    hideImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_img_hide_left1"));
                } else {
                    // 右边隐藏样式
                    hideImage.setBackgroundResource(ResUtil.getDrawableId(getContext(), "slyx_dragon_img_hide_left"));
                }
        }
    }

    /**
     * 保存移动后的位置信息
     *
     * @param params
     */
    public void setWMParams(WindowManager.LayoutParams params) {
        // Replaces the stored params and applies them; updateViewLayout throws if the view is not
        // in the window manager, so callers must have added it.
        layoutParams = params;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Samples at most every 500 ms; the shake value is the summed absolute change on all three
     * axes. Example: (0.5, 9.8, 0.2) then (8, 3, 6) gives 7.5 + 6.8 + 5.8 = 20.1, above 15, so
     * visibility toggles if 2000 ms passed since the last toggle and the menu is closed.
     */
    public final SensorEventListener sensorListener = new SensorEventListener() {
        long currentUpdateTime = 0;
        long lastUpdateTime = 0;
        float lastX = 0;
        float lastY = 0;
        float lastZ = 0;
        float shake = 0;
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float currentX = sensorEvent.values[0];
                float currentY = sensorEvent.values[1];
                float currentZ = sensorEvent.values[2];
                currentUpdateTime = System.currentTimeMillis();
                if (currentUpdateTime - lastUpdateTime > 500) {
                    // The first reading, with no previous values, counts as no shake.
                    if (lastX == 0 && lastY == 0 && lastZ == 0) {
                        shake = 0;
                    } else {
                        shake = Math.abs(currentX - lastX)
                                + Math.abs(currentY - lastY) + Math.abs(currentZ - lastZ);
                        Logger2.debug("Test", "晃动幅度====shake:" + shake);
                    }
                    if (shake > 15
                            && (currentUpdateTime - lastToggleTime > 2000)&&!ControllerMenu.isShowing) {
                        // Toggles the shared instance's visibility rather than removing it from
                        // the window.
                        if (DragonControllerView.getInstance(
                                getContext()).getVisibility() == View.GONE) {
                            DragonControllerView.getInstance(
                                    getContext()).setVisibility(View.VISIBLE);
                        } else {
                            DragonControllerView.getInstance(
                                    getContext()).setVisibility(View.GONE);
                        }
                        lastToggleTime = currentUpdateTime;
                    }
                    // Previous values update only on sampled events, so the comparison spans at
                    // least 500 ms.
                    lastX = currentX;
                    lastY = currentY;
                    lastZ = currentZ;
                    lastUpdateTime = currentUpdateTime;
                }
            }
        }
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
