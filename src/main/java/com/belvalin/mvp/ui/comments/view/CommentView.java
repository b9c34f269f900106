/*
 * Callbacks through which the comment presenters deliver comments, post and like results, and
 * login requests to the screen.
 */
package com.belvalin.mvp.ui.comments.view;

import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.simple.mvp.BaseView;

import java.util.List;

public interface CommentView extends BaseView {

	void onFetchedComments(CommentCache commentCache);

	/**
	 * Null means no request was made: there was no cursor, or a load was already running.
	 */
	void onLoadMoreComment(List<Comment> commentList);

	void onPostComment(Comment comment);

	void doLoginFacebook();

	void likeSuccess(Comment comment);

	void hideActionLayout();
}
