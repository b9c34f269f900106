/*
 * Plain holder pairing a titled, linked item and its source with a float score.
 */
package com.belvalin.beans;

public class ScoredItem {
    public String title;
    public String url;
    public String source;
    public float score;
}
