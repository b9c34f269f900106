/*
 * Looks up the views of one comment row once, at construction: creator avatar and name, time,
 * content, like count, reply area, tips area and divider, and it starts with the reply layout
 * hidden.
 */
package com.belvalin.adapters.viewholder.recycler.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.viewholder.base.BaseViewHolder;
import com.belvalin.res.R;
import com.belvalin.widgets.text.TouchConsumeTextView;

public class CommentViewHolder extends BaseViewHolder {
  public ImageView creatorImage;
  public TextView creatorName;
  public TextView timeView;
  public TouchConsumeTextView contentView;
  public TextView likeView;

  public View replyLayout;
  public View replyContainer;
  public TextView replyView;
  public View tipsLayout;

  public View dividerView;

  public CommentViewHolder(View itemView) {
    super(itemView);

    // findView casts without checking, so a widget of the wrong type fails right here.
    this.creatorImage = findView(R.id.comment_creator_imgview);
    this.creatorName = findView(R.id.comment_creator_name_tv);
    this.timeView = findView(R.id.comment_time_tv);
    this.contentView = findView(R.id.comment_content_tv);
    this.likeView = findView(R.id.comment_like_tv);


    this.replyContainer = findView(R.id.comment_replay_rl);
    this.replyLayout = findView(R.id.comment_replay_layout);
    // The reply layout stays hidden until a caller makes it visible, and the layout must contain
    // this id or construction fails.
    this.replyLayout.setVisibility(View.GONE);
    this.replyView = findView(R.id.comment_replay_tv);

    this.tipsLayout = findView(R.id.comments_tips_layout);

    this.dividerView = findView(R.id.comment_divide_line_view);
  }

}
