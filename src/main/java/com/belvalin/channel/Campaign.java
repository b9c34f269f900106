/*
 * Plain holder for a referral campaign's pid and name, both starting empty.
 */
package com.belvalin.channel;

public class Campaign {
    public String pid = "";
    public String name = "";

    @Override
    public String toString() {
        return "Campaign{" +
                "pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
