/*
 * Thread with a fixed name that runs at the highest scheduling priority.
 */
package com.belvalin.app.init;

public class InitThread extends Thread {
    public InitThread() {
        super("BelvaLinInitThread");
        setPriority(Thread.MAX_PRIORITY);
    }
}
