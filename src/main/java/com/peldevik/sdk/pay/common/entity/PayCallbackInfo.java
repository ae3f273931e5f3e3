package com.peldevik.sdk.pay.common.entity;

/**
 * How a payment ended: statusCode 0 means paid, any other value not paid.
 */
public class PayCallbackInfo {
    public int statusCode;

    public PayCallbackInfo(int statusCode) {
        this.statusCode = statusCode;
    }
}
