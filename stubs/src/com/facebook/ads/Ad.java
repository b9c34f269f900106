package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad type, as the listener callbacks name it.
 */
public interface Ad {
}
