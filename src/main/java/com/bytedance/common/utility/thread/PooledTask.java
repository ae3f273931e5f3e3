/*
 * Runs the wrapped Runnable, if any, on one of two shared daemon pools: an unbounded cached pool
 * or a fixed pool of five threads. Thread names such as "ThreadPlus-fixed-3" come from
 * NamedThreadFactory. execute picks the pool from the flag given at construction.
 */
package com.bytedance.common.utility.thread;

import com.bytedance.common.utility.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PooledTask implements Runnable {
    private static final ExecutorService cachedPool = Executors.newCachedThreadPool(new NamedThreadFactory("ThreadPlus-cached", true));
    private static final ExecutorService fixedPool = Executors.newFixedThreadPool(5, new NamedThreadFactory("ThreadPlus-fixed", true));
    protected static final AtomicInteger taskCounter = new AtomicInteger();
    private Runnable task;
    private final boolean useFixedPool;

    public PooledTask(Runnable runnable, String taskName, boolean isUseFixedPool) {
        super();
        this.task = runnable;
        this.useFixedPool = isUseFixedPool;
    }

    public PooledTask() {
        // Without a task, run does nothing unless a subclass overrides it.
        this(false);
    }

    public PooledTask(boolean isUseFixedPool) {
        super();
        this.useFixedPool = isUseFixedPool;
    }

    @Override
    public void run() {
        if(this.task != null) {
            this.task.run();
        }
    }

    public void execute() {
        Runnable runnable;
        if(Logger.debug()) {
            runnable = new DebugRunnable(this);
        }
        else {
            runnable = this;
        }

        if(this.useFixedPool) {
            // submit captures any exception thrown by run in the returned Future, which is not
            // kept.
            fixedPool.submit(runnable);
        }
        else {
            cachedPool.submit(runnable);
        }
    }
}
