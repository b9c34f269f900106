/*
 * Inflates a comment list layout and wires a CommentAdapter whose text-click, reply and like
 * callbacks are forwarded to a CommentPresenter together with the current NewsItem. The presenter
 * and news item are read only when a callback fires, so setPresenter and setNewsItem must be
 * called before the user can tap a comment. Callers place the root view from getView in their own
 * hierarchy and feed it through setComments or addComment.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.adapters.list.CommentAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.res.R;
import com.belvalin.widgets.ListLinearLayout;

import java.util.List;

public class HotCommentsView {
    ListLinearLayout listView;
    public CommentAdapter adapter;
    private View rootView;
    private CommentPresenter presenter;
    private NewsItem newsItem;

    public HotCommentsView(Context context) {
        // Inflated with a null parent, so the XML root's layout params are not applied until the
        // caller adds the view to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.hot_comments_layout, null);
        listView = (ListLinearLayout) rootView.findViewById(R.id.hot_comment_listview);
        adapter = new CommentAdapter(R.layout.common_comment_layout);
        adapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void clickCommentText(View view, Comment comment) {
                presenter.clickCommentText(view, comment, newsItem);
            }

            @Override
            public void commentReply(Comment comment, String newsId) {
                presenter.showCommentDialog(newsItem, comment);
            }
        });
        adapter.setOnLikeClickListener(new ClickListener() {
            public void onLike(Comment comment) {
                presenter.like(newsItem, comment);
            }

            @Override public void onClick(Object object) {
                // The generic click callback is narrowed to a Comment here, so the adapter must
                // pass Comment objects or the cast throws.
                onLike((Comment) object);
            }
        });
        listView.setAdapter(adapter);
    }

    public View getView() {
        return rootView;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public void addComment(Comment comment) {
        if (adapter != null) {
            adapter.updateComment(comment);
        }
    }

    public void setPresenter(CommentPresenter commentPresenter) {
        this.presenter = commentPresenter;
    }

    public void setComments(List<Comment> comments) {
        if (comments != null) {
            // Removing the incoming comments first keeps addAll from listing a comment twice when
            // an overlapping list is set again, as far as the comments' equality matches them.
            adapter.getItems().removeAll(comments);
        }
        adapter.addAll(comments);
    }
}
