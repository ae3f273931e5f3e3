package com.peldevik.sdk.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One screen of a BaseActivity's view stack: a frame holding the inflated layout.
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {
    /** The layout inflated into this view. */
    protected View contentView;

    public BaseView(Context activity, int layoutId) {
        super(activity);
        contentView = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(contentView);
    }

    /**
     * Called when the back key is pressed while this view is on top; true keeps the view.
     */
    public boolean handleBack() {
        return false;
    }

    /** Called when this view is popped off the stack; stops its pending work. */
    public void cancelPending(boolean mayInterruptIfRunning) {
    }

    /** Called when this view becomes the top view again after the one above it was popped. */
    public void onVisibilityChanged(boolean isNeedFade) {
    }
}
