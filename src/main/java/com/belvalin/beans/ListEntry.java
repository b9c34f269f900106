/*
 * Plain holder for one list row, holding a news item, a comment and display fields; a row starts
 * visible.
 */
package com.belvalin.beans;

import com.belvalin.beans.comment.Comment;

/**
 * 列表条目实体
 */
public class ListEntry {
    public boolean visible = true;
    public NewsItem newsItem;
    public Comment comment;
    // 条目位置
    public int position;
    // 摘要
    public String summary;
    // 所属标题
    public String title;
}
