/*
 * Extends the news holder so that each bind fades the row in and paints the title, related title
 * and image area with one of two colors that alternate by position.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class AlternatingNewsViewHolder extends NewsViewHolder {
  private static final int grayColor = Color.parseColor("#e9e5eb");
  private static final int pinkColor = Color.parseColor("#ece3e5");

  public TextView relatedTitleView;
  private View imageLayout;

  public AlternatingNewsViewHolder(View itemView) {
    super(itemView);
    this.relatedTitleView = findViewOrNull(R.id.news_item_title_tv_2);
    this.imageLayout = findViewOrNull(R.id.news_image_layout);
  }

  /**
   * Assumes the layout contains all three views, because findViewOrNull may return null.
   */
  private void setBackgroundColors(int color) {
    this.titleView.setBackgroundColor(color);
    this.relatedTitleView.setBackgroundColor(color);
    this.imageLayout.setBackgroundColor(color);
  }

  @Override
  public void bind(int position, final NewsItem item) {
    super.bind(position, item);


    // Fades the row from 40% to full opacity over 100 ms on every bind.
    ObjectAnimator.ofFloat(itemView, "alpha", 0.4f, 1.0f).setDuration(100).start();

    // Position 0 gives (0+1)%2 = 1 and is gray; position 1 is pink.
    int color = ((position + 1) % 2 == 0) ? pinkColor : grayColor;
    setBackgroundColors(color);
  }
}
