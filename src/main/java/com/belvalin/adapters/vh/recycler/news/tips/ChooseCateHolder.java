/*
 * Tip row that sends the reader to category selection. The constructor finds the title and prompt
 * views and makes the prompt layout start ChooseCateActivity with "from_list" set to true. The
 * item-level click only writes a debug log, so navigation happens only through that layout.
 */
package com.belvalin.adapters.vh.recycler.news.tips;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;

public class ChooseCateHolder extends NewsViewHolder {
    public View chooseGoLayout;
    public View goChooseTv;

    public ChooseCateHolder(View v) {
        super(v);
        // titleView is an inherited field; it is assigned here from this layout's title view.
        titleView = (TextView) findViewOrNull(R.id.news_item_title_tv);
        chooseGoLayout = findViewOrNull(R.id.choose_go_layout);
        goChooseTv = findViewOrNull(R.id.go_choose_tv);

        chooseGoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChooseCateActivity.class);
                intent.putExtra("from_list", true);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void notifyClick(NewsItem data, ClickListener<NewsItem> listener) {
        DebugLog.logError("", "### click cate");
    }
}
