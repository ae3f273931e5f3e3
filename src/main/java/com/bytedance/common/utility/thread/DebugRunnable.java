package com.bytedance.common.utility.thread;

import android.util.Log;

import com.bytedance.common.utility.Logger;

/**
 * Runs a pooled task and logs its name and how long it took.
 */
class DebugRunnable implements Runnable {
    private final PooledTask task;

    DebugRunnable(PooledTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        task.run();
        Log.d(Logger.TAG, task.getClass().getName() + " took " + (System.currentTimeMillis() - start) + " ms");
    }
}
