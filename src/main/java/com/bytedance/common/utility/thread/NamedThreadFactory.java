package com.bytedance.common.utility.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix-1, prefix-2, and so on, in creation order; each factory keeps its own
 * counter.
 */
public class NamedThreadFactory implements ThreadFactory {
    private String namePrefix;
    private AtomicInteger counter;
    private boolean daemon;

    public NamedThreadFactory(String prefix, boolean isDaemon) {
        super();
        this.counter = new AtomicInteger();
        this.namePrefix = prefix;
        this.daemon = isDaemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.namePrefix + "-" + this.counter.incrementAndGet());
        // New threads inherit daemon status and priority from the creating thread, so non-daemon
        // threads are reset to non-daemon and normal priority 5. With daemon set, the thread is
        // made a daemon and keeps the inherited priority.
        if(this.daemon) {
            thread.setDaemon(true);
        }
        else {
            if(thread.isDaemon()) {
                thread.setDaemon(false);
            }
            
            if(thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
        }
        
        return thread;
    }
}
