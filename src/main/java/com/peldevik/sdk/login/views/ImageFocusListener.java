package com.peldevik.sdk.login.views;

import android.view.View;
import android.widget.ImageView;

/**
 * Marks a field's icon selected while the field has the focus.
 */
public class ImageFocusListener implements View.OnFocusChangeListener {
    private final ImageView image;

    public ImageFocusListener(ImageView image) {
        this.image = image;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        image.setSelected(hasFocus);
    }
}
