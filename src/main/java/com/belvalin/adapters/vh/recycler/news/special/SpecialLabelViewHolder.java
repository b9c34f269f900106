/*
 * Single-image news row with an extra label that gets a vector background, a white title on each
 * bind, and an addUserGroup that only flags the item as read.
 */
package com.belvalin.adapters.vh.recycler.news.special;

import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.image.NewsSingleImageViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class SpecialLabelViewHolder extends NewsSingleImageViewHolder {

    TextView specialLabel;

    public SpecialLabelViewHolder(View itemView) {
        super(itemView);
        specialLabel = (TextView) findViewOrNull(R.id.tv_special_label);
        initBackground();
    }

    private void initBackground(){
        final VectorDrawableCompat bg = VectorDrawableCompat.create(getContext().getResources(), R.drawable.bg_in_the_news_vector, getContext().getTheme());
        // The label view is absent in some layouts and the vector drawable can fail to load, so
        // either being null leaves the label untouched.
        if (specialLabel != null && bg != null){
            specialLabel.setBackgroundDrawable(bg);
        }
    }

    @Override
    public void bind(int position, NewsItem data) {
        super.bind(position, data);
        titleView.setTextColor(Color.WHITE);
    }

    @Override
    protected void addUserGroup( NewsItem item ){
        item.read = true;
    }
}
