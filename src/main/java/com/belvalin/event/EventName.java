/*
 * Wraps one event name; the constructor replaces the empty default, even with null.
 */
package com.belvalin.event;

public class EventName {
    public String name = "";

    public EventName(String name) {
        this.name = name;
    }
}
