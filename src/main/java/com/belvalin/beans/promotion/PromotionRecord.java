package com.belvalin.beans.promotion;

/**
 * How one article was read, reported for the reading reward: the article (category = its type,
 * seqId), how long and how far it was read, and the first and last touch points (x, y).
 */
public class PromotionRecord {
    public String newsId;
    public String category;
    public String seqId;
    public int readTime;
    public int words;
    public int touchTimes;
    public int scrollTimes;
    public int articleHeight;
    public int screenHeight;
    public int[] firstTouch;
    public int[] lastTouch;
}
