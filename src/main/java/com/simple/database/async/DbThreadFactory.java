/*
 * Builds non-daemon threads with a fixed priority and numbered names, and each factory instance
 * keeps its own thread counter.
 */
package com.simple.database.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DbThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final int priority;

    public DbThreadFactory(int priority, String prefix) {
        this.priority = priority;
        group = Thread.currentThread().getThreadGroup();
        // poolNumber is shared by every instance, so each factory gets its own number; the first
        // one built with prefix "db" names threads db1-thread-1, db1-thread-2 and so on.
        namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
    }

    public Thread newThread(Runnable r) {
        // A stack size of 0 lets the runtime pick its default.
        Thread t = new Thread(group, r, namePrefix
                + threadNumber.getAndIncrement(), 0);
        // A new thread inherits daemon status from the thread that creates it, so it is cleared
        // here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        t.setPriority(priority);
        return t;
    }
}
