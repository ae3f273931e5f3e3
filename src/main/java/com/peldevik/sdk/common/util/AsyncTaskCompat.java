package com.peldevik.sdk.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main thread,
 * unless the task was cancelled (cancel calls onCancelled at once) or its owner activity has
 * finished. Start and cancel it on the main thread.
 */
public abstract class AsyncTaskCompat<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Future<?> future;
    private boolean cancelled;
    private boolean done;

    protected abstract Object doInBackground();

    public abstract Activity getOwnerActivity();

    protected void onPostExecute(T result) {
    }

    protected void onCancelled() {
    }

    public void execute() {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                MAIN.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (cancelled || done) {
                            return;
                        }
                        done = true;
                        Activity owner = getOwnerActivity();
                        if (owner == null || !owner.isFinishing()) {
                            onPostExecute((T) result);
                        }
                    }
                });
            }
        });
    }

    /** Stops the task; onCancelled runs unless the result was already delivered. */
    public void cancel(boolean mayInterruptIfRunning) {
        if (cancelled || done) {
            return;
        }
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        onCancelled();
    }
}
