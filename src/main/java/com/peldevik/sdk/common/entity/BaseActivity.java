package com.peldevik.sdk.common.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.sdk.common.util.ResStrings;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.views.BBSView;
import com.peldevik.sdk.login.views.PayDealView;
import com.peldevik.sdk.login.views.RealNameView;
import com.peldevik.sdk.utils.ResUtil;

import java.util.ArrayList;

/**
 * The SDK's one screen: a stack of BaseViews in a content frame, under a title bar (title text and
 * close button), a logo bar and the two-tab bill-month bar, above a bottom bar. Only the top view
 * shows; the bars a covered view had are restored when it is revealed again.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    private final ArrayList<BaseView> views = new ArrayList<BaseView>();
    /** The bars of views[i] as they were when views[i + 1] was pushed. */
    private final ArrayList<Bars> coveredBars = new ArrayList<Bars>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout contentFrame;
    private View titleBar, logoBar, bottomBar, dealBar;
    private TextView titleText, thisMonthTab, lastMonthTab;
    private View closeButton, bottomBack;
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "slyx_base_activity"));
        contentFrame = (FrameLayout) findViewById(ResUtil.getId(this, "slyx_base_content"));
        titleBar = findViewById(ResUtil.getId(this, "slyx_base_title_bar"));
        titleText = (TextView) findViewById(ResUtil.getId(this, "slyx_base_title_text"));
        closeButton = findViewById(ResUtil.getId(this, "slyx_realname_title_close"));
        logoBar = findViewById(ResUtil.getId(this, "slyx_base_logo_bar"));
        bottomBar = findViewById(ResUtil.getId(this, "slyx_base_bottom_bar"));
        dealBar = findViewById(ResUtil.getId(this, "slyx_base_menu_deal"));
        thisMonthTab = (TextView) findViewById(ResUtil.getId(this, "slyx_base_deal_this_month"));
        lastMonthTab = (TextView) findViewById(ResUtil.getId(this, "slyx_base_deal_last_month"));
        closeButton.setOnClickListener(this);
        thisMonthTab.setOnClickListener(this);
        lastMonthTab.setOnClickListener(this);
        bottomBack = findViewById(ResUtil.getId(this, "slyx_base_bottom_back"));
        bottomBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BaseView top = getTopView();
        if (v == closeButton) {
            // RealNameView reports its result and closes itself; any other view is just closed.
            if (top instanceof RealNameView) {
                top.onClick(v);
            } else {
                popViewFromStack();
            }
        } else if (v == thisMonthTab || v == lastMonthTab) {
            if (top instanceof PayDealView) {
                popViewFromStack();
                pushViewToStack(new PayDealView(this, v == thisMonthTab ? 0 : 1));
            }
        } else if (v == bottomBack) {
            onBackPressed();
        }
    }

    /** The view on top of the stack, or null when the stack is empty. */
    protected BaseView getTopView() {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    public void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setMessage(ResStrings.getString(this, ResUtil.getStringId(this, "slyx_base_waiting")));
            waitingDialog.setCancelable(false);
        }
        waitingDialog.show();
    }

    public void cancelWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /** Shows view on top of the stack; the view it covers is hidden and keeps its state. */
    public void pushViewToStack(BaseView view) {
        BaseView top = getTopView();
        if (top != null) {
            coveredBars.add(new Bars());
            top.setVisibility(View.GONE);
        }
        views.add(view);
        contentFrame.addView(view);
    }

    /**
     * Removes the top view, after cancelling its pending work, and reveals the one below. When the
     * stack is left empty (and no view is pushed in its place at once), the activity finishes.
     */
    public void popViewFromStack() {
        BaseView top = getTopView();
        if (top == null) {
            return;
        }
        top.cancelPending(true);
        views.remove(views.size() - 1);
        contentFrame.removeView(top);
        BaseView revealed = getTopView();
        if (revealed != null) {
            coveredBars.remove(coveredBars.size() - 1).restore();
            revealed.setVisibility(View.VISIBLE);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (views.isEmpty() && !isFinishing()) {
                        finish();
                    }
                }
            });
        }
    }

    /** Pops the top view and tells the revealed view that it shows again. */
    public void popViewFromStackWithUpdatedContent() {
        popViewFromStack();
        BaseView revealed = getTopView();
        if (revealed != null) {
            revealed.onVisibilityChanged(true);
        }
    }

    public void showTitleBar(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleDesc(int visibility, String title) {
        titleText.setVisibility(visibility);
        titleText.setText(title);
    }

    public void showLogoBar(int visibility) {
        logoBar.setVisibility(visibility);
    }

    public void showTitileCloseButton(boolean show) {
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showBottomBar(boolean show) {
        bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the bill-month tabs; selectedTab 1 marks this month, 2 last month. */
    public void showMenuDeal(int visibility, int selectedTab) {
        dealBar.setVisibility(visibility);
        thisMonthTab.setSelected(selectedTab == 1);
        lastMonthTab.setSelected(selectedTab == 2);
    }

    /** The back key asks the top view first; if it does not keep it, the view is popped. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseView top = getTopView();
            if (top == null || !top.handleBack()) {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        popViewFromStack();
    }

    /** Hands a file chooser's result to the web page on top. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseView top = getTopView();
        if (top instanceof BBSView) {
            ((BBSView) top).handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        cancelWaitingDialog();
        super.onDestroy();
    }

    /** What the bars showed when it was taken. */
    private class Bars {
        final int title = titleBar.getVisibility();
        final int text = titleText.getVisibility();
        final CharSequence textValue = titleText.getText();
        final int close = closeButton.getVisibility();
        final int logo = logoBar.getVisibility();
        final int bottom = bottomBar.getVisibility();
        final int deal = dealBar.getVisibility();
        final int tab = thisMonthTab.isSelected() ? 1 : lastMonthTab.isSelected() ? 2 : 0;

        void restore() {
            titleBar.setVisibility(title);
            titleText.setVisibility(text);
            titleText.setText(textValue);
            closeButton.setVisibility(close);
            logoBar.setVisibility(logo);
            bottomBar.setVisibility(bottom);
            showMenuDeal(deal, tab);
        }
    }
}
