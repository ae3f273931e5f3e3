package com.peldevik.sdk.pay;

import com.peldevik.sdk.pay.common.entity.PayCallbackInfo;

/**
 * Told how a payment ended.
 */
public interface CmgePayListener {
    void onPayFinish(PayCallbackInfo info);
}
