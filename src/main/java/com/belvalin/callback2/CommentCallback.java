/*
 * Fixes the generic result callback's value type to a Comment.
 */
package com.belvalin.callback2;

import com.belvalin.beans.comment.Comment;

public interface CommentCallback extends Callback<Comment> {
}
