/*
 * A shared, eagerly created instance holds loaded comments, comments still pending and a total
 * count, all public and mutable.
 */
package com.belvalin.beans.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentCache {
    public static final CommentCache instance = new CommentCache();

    public List<Comment> comments = new ArrayList<>();
    public List<Comment> pendingComments = new ArrayList<>();
    public int total;
}
