/*
 * Process-wide singleton holding one int status: -1 after construction or markInactive, 0 after
 * markActive.
 */
package com.belvalin.app.state;

public class StatusHolder {

    private static final StatusHolder INSTANCE = new StatusHolder();

    /**
     * Public, so callers may also write it directly.
     */
    public int state;

    private StatusHolder(){
        state = -1;
    }

    public static StatusHolder getInstance(){
        return INSTANCE;
    }

    public int getState(){
        return state;
    }

    public void markActive(){
        this.state = 0;
    }

    public void markInactive(){
        this.state = -1;
    }
}
