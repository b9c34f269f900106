/*
 * Holds display text, an image URL and a JSON image array; instances come only from create().
 */
package com.belvalin.beans;

import org.json.JSONArray;

public class ItemData {
    public String imageUrl;
    public String title;
    public String subtitle;
    public String summary;
    public JSONArray images;


    private ItemData() {
    }

    public static ItemData create() {
        return new ItemData();
    }
}
