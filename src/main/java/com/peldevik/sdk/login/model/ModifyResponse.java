package com.peldevik.sdk.login.model;

import com.peldevik.sdk.common.entity.Response;

/**
 * The answer to an account or password change: its code and message.
 */
public class ModifyResponse extends Response {
}
