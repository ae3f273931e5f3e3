/*
 * Routes messages from a Looper to a listener held only by weak reference, so queued messages do
 * not keep the listener alive.
 */
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public static interface MessageListener {
        void onMessage(Message msg);
    }
	
    WeakReference<MessageListener> listenerRef;

    public WeakHandler(Looper looper, MessageListener listener) {

        super(looper);
        listenerRef = new WeakReference<WeakHandler.MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // This is null once the listener has been collected, and the message is then dropped
        // without notice.
        MessageListener listener = listenerRef.get();
        if(listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}
