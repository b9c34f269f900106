package com.belvalin.adapters.viewholder.recycler.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.viewholder.base.BaseViewHolder;
import com.belvalin.res.AppResources;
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

    this.creatorImage = findView(AppResources.Id.comment_creator_imgview);
    this.creatorName = findView(AppResources.Id.comment_creator_name_tv);
    this.timeView = findView(AppResources.Id.comment_time_tv);
    this.contentView = findView(AppResources.Id.comment_content_tv);
    this.likeView = findView(AppResources.Id.comment_like_tv);


    this.replyContainer = findView(AppResources.Id.comment_replay_rl);
    this.replyLayout = findView(AppResources.Id.comment_replay_layout);
    this.replyLayout.setVisibility(View.GONE);
    this.replyView = findView(AppResources.Id.comment_replay_tv);

    this.tipsLayout = findView(AppResources.Id.comments_tips_layout);

    this.dividerView = findView(AppResources.Id.comment_divide_line_view);
  }

}
