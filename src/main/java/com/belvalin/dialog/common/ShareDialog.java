/*
 * A bottom sheet with three share buttons for a news item. Each tap sends the item through a
 * SocialPresenter, logs a share event at once and closes the dialog.
 */
package com.belvalin.dialog.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;
import com.belvalin.analytics.LogManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.res.R;

public class ShareDialog extends BaseBottomDialog implements View.OnClickListener {

    private SocialPresenter presenter;
    private NewsItem newsItem;

    public ShareDialog(Context context, NewsItem newsItem) {
        super(context, R.style.system_share_dialog_style);
        this.newsItem = newsItem;

        initPresenter();
    }

    private void initPresenter() {
        // The presenter is built from the MainActivity instance and attached to this dialog's
        // context with null as its second argument, once per dialog.
        presenter = new SocialPresenter(MainActivity.getInstance());
        presenter.attach(getContext(), null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_special_news_share;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.video_share_facebook).setOnClickListener(this);
        findViewById(R.id.video_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.video_share_twitter).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // type stays empty for any id other than the three buttons, which skips the log below
        // while the dialog still closes.
        String type = "";
        if (id == R.id.video_share_facebook) {
            presenter.shareNewsToFacebook(newsItem);
            type = "facebook";
        } else if (id == R.id.video_share_whatsapp) {
            presenter.shareToWhatsApp(newsItem);
            type = "whatsapp";
        } else if (id == R.id.video_share_twitter) {
            presenter.shareToTwitter(newsItem);
            type = "twitter";
        }

        if (!TextUtils.isEmpty(type) && newsItem != null) {
            // The event records the news id, the fixed source topicNews and the chosen service,
            // and is sent with logNow.
            Event shareEvent = EventFactory.shareEvent(newsItem.newsId, "topicNews", type);
            LogManager.getInstance().logNow(shareEvent);
        }

        dismiss();

    }
}
