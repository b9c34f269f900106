/*
 * Plain holder of share fields; all are public and start as null.
 */
package com.belvalin.facebook;

public class ShareContent {
    public String linkUrl;
    public String imageUrl;
    public String caption;
    public String title;
    public String description;
    public String id;
}
