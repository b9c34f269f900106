/*
 * Mutable media view state; visible starts true, and every other field starts at its default.
 */
package com.belvalin.analytics.model;

import com.belvalin.beans.NewsMedia;

public class MediaState {
    public boolean loading;
    public NewsMedia media;
    public boolean visible = true;
    public int count;
    public String title;
}
