package com.belvalin.beans.comment;

/**
 * A reply to the user's comment, delivered with the pulled pushes: the article it belongs to and
 * the replying comment, with the notification title.
 */
public class CommentItem {
    public String newsId;
    public String id;
    public String articleType;
    public String commentId;
    public String content;
    public String userId;
    public String userName;
    public String title;
}
