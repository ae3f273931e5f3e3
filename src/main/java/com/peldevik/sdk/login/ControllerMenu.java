package com.peldevik.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.peldevik.sdk.common.util.DimenUtil;
import com.peldevik.sdk.common.util.Logger2;
import com.peldevik.sdk.utils.ResUtil;

/**
 * The float icon's menu: a row of items in its own overlay window beside the icon. Each item
 * closes the menu and opens ManagementCenterActivity on its screen (its EXTRA_VIEW).
 */
public class ControllerMenu {
    /** Whether the menu window is on screen. */
    public static boolean isShowing = false;
    /** The menu's height; DragonControllerView centres the menu on the icon with it. */
    public static int heightDp = 40;

    private final DragonControllerView dragon;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    View contentView;
    /** The menu's width in pixels, as last measured by refreshSize. */
    int width;

    public ControllerMenu(DragonControllerView dragon, WindowManager windowManager) {
        this.dragon = dragon;
        this.windowManager = windowManager;
        Context context = dragon.getContext();
        contentView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "slyx_dragon_menu"), null);
        bindItem("slyx_dragon_menu_account", ManagementCenterActivity.VIEW_ACCOUNT);
        bindItem("slyx_dragon_menu_bill", ManagementCenterActivity.VIEW_BILLS_THIS_MONTH);
        bindItem("slyx_dragon_menu_bbs", ManagementCenterActivity.VIEW_FORUM);
        bindItem("slyx_dragon_menu_service", ManagementCenterActivity.VIEW_SERVICE);
    }

    private void bindItem(String idName, final int view) {
        contentView.findViewById(ResUtil.getId(dragon.getContext(), idName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Context context = dragon.getContext();
                Intent intent = new Intent(context, ManagementCenterActivity.class);
                intent.putExtra(ManagementCenterActivity.EXTRA_VIEW, view);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /** Measures the menu with its current background, which sets width. */
    void refreshSize() {
        int height = DimenUtil.dpToPx(dragon.getContext(), heightDp);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        width = contentView.getMeasuredWidth();
    }

    /** Adds the menu window with its top-left corner at x, y, in the same kind of window as the icon. */
    void showAt(int x, int y) {
        layoutParams.type = dragon.getWMParams().type;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = width;
        layoutParams.height = DimenUtil.dpToPx(dragon.getContext(), heightDp);
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.addView(contentView, layoutParams);
        isShowing = true;
        Logger2.log("ControllerMenu shown at (" + x + "," + y + ")");
    }

    /** Removes the menu window. */
    void dismiss() {
        if (isShowing) {
            windowManager.removeView(contentView);
            isShowing = false;
        }
    }

    void setVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }
}
