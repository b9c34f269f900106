/*
 * Header for a news detail page showing the media's icon, name and relative time, with a toggle to
 * subscribe. The constructor inflates the layout, wires the taps to open MediaDetailActivity, adds
 * a spacer and sets the toggle from boolFlag. bind fills in the texts and icon and installs the
 * toggle handler. Toggle taps go to SubscribePresenter, which answers through showSubscribeState.
 * That posts a MediaState on the default EventBus and writes the new state into the item. The
 * presenter is attached while the view is in a window and detached when it leaves.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.date.UtcRelativeTimeFormatter;
import com.belvalin.widgets.image.CircleImageView;

public class MediaHeaderView extends RelativeLayout implements SubscribeView{

    /**
     * A single repository is shared by every instance and created when the class loads.
     */
    private static NewsRepository newsRepository = NewsRepository.create();

    private CircleImageView mediaIconView;
    private TextView mediaNameView;
    private ToggleButton subscribeButton;
    private TextView realTimeView;
    private SubscribePresenter subscribePresenter;
    private NewsItem newsItem;

    /**
     * Taps on the icon, the name and the time all log the same analytics source before opening the
     * media page.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsEvents.mediaView("detail_title");
            openMediaDetail();
        }
    };

    /**
     * The constructor's item sets only the first name and toggle state and is not stored, so
     * openMediaDetail and updateSubscribeVisibility do nothing until bind supplies an item.
     */
    public MediaHeaderView(Context context, NewsItem newsItem) {
        super(context);
        subscribePresenter = new SubscribePresenter();

        View root = LayoutInflater.from(context).inflate(R.layout.detail_subscribe_header, this);
        subscribeButton = (ToggleButton) root.findViewById(R.id.media_subcribe_btn);
        mediaNameView = (TextView) root.findViewById(R.id.news_media_name_tv);
        mediaIconView = (CircleImageView) root.findViewById(R.id.news_media_icon_iv);
        mediaIconView.setOnClickListener(titleClickListener);
        mediaNameView.setOnClickListener(titleClickListener);

        // The item's url field is what appears as the media name; openMediaDetail also uses it as
        // the name and title.
        mediaNameView.setText(newsItem.url);

        View realTime = root.findViewById(R.id.news_real_time_tv);
        realTime.setOnClickListener(titleClickListener);
        realTimeView = (TextView) root.findViewById(R.id.news_real_time_tv);
        // The presenter is attached here and again in onAttachedToWindow, so it sees attach more
        // than once for one view.
        subscribePresenter.attach(context, this);

        int padding = DeviceInfo.dpToPx(getContext(), 12.0F);
        setPadding(padding, 0, padding, 0);

        addSpacer(context);

        // A null boolFlag counts as not subscribed.
        if(newsItem.boolFlag != null && newsItem.boolFlag){
            this.subscribeButton.setChecked(true);
        }else{
            this.subscribeButton.setChecked(false);
        }
    }

    /**
     * A fixed 30 dp blank view placed below the subscribe toggle adds space under the header.
     */
    private void addSpacer(Context context) {
        View spacer = new View(context);
        LayoutParams spacerLp = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(context, 30.0F));
        spacerLp.addRule(RelativeLayout.BELOW, R.id.media_subcribe_btn);
        spacer.setLayoutParams(spacerLp);

        addView(spacer);
    }

    /**
     * The intent carries a NewsMedia built from the bound item: originUrl becomes the id, url the
     * name and title, sourceId the icon, tagline the icon tag, and a null boolFlag becomes false.
     * Nothing starts when no item is bound or the id is empty or null.
     */
    private void openMediaDetail() {
        if (this.newsItem == null)
            return;

        Intent intent = new Intent(getContext(), MediaDetailActivity.class);
        NewsMedia subscribeBean = new NewsMedia();
        subscribeBean.id = this.newsItem.originUrl;
        subscribeBean.name = this.newsItem.url;
        subscribeBean.title = this.newsItem.url;
        subscribeBean.subscribed = this.newsItem.boolFlag == null? false: this.newsItem.boolFlag;
        subscribeBean.iconUrl = this.newsItem.sourceId;
        subscribeBean.iconTag =this.newsItem.tagline;
        // unstarred is the inverse of starred.
        subscribeBean.unstarred = !this.newsItem.starred;

        if (TextUtils.isEmpty(subscribeBean.id))
            return;

        intent.putExtra("subscribe_bean", subscribeBean);
        getContext().startActivity(intent);
    }

    /**
     * title is set to the media id, loading to the subscribed flag, and count to 1.
     */
    private void postSubscribeEvent(String mediaId, boolean subscribed){
        MediaState mediaState = new MediaState();
        mediaState.title = mediaId;
        mediaState.loading = subscribed;
        mediaState.count = 1;
        de.greenrobot.event.EventBus.getDefault().post(mediaState);
    }

    /**
     * A null boolFlag hides the toggle, while true or false shows it; with no bound item the
     * toggle is left as it is.
     */
    public void updateSubscribeVisibility(){
        if(this.newsItem == null) return;

        if(this.newsItem.boolFlag == null){
            this.subscribeButton.setVisibility(View.GONE);
        }else{
            this.subscribeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null item clears the stored item and returns with the old texts left on screen. When the
     * handler runs, the toggle has already flipped, so checked means the user asked to subscribe.
     * The item's tagline is the key passed to the presenter.
     */
    public void bind(NewsItem newsItem) {
        this.newsItem = newsItem;
        if (this.newsItem == null) {
            return;
        }
        subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.mediaFollow("detail_title");
                if(subscribeButton.isChecked()){
                    subscribePresenter.subscribe(MediaHeaderView.this.newsItem.tagline);
                }else{
                    subscribePresenter.unSubscribe(MediaHeaderView.this.newsItem.tagline);
                }
            }
        });


        updateSubscribeVisibility();

        if(newsItem.boolFlag != null){
            subscribeButton.setChecked(newsItem.boolFlag);
        }

        updateSubscribeVisibility();

        mediaNameView.setText(this.newsItem.url);
        ImageDisplayer.getInstance().show(this.newsItem.sourceId, this.mediaIconView, ImageOptions.getMediaOptions());
        // The item's category field is passed to the relative-time formatter as the timestamp.
        realTimeView.setText(UtcRelativeTimeFormatter.getInstance().formatTimestamp(this.newsItem.category));
        ImageDisplayer.getInstance().show(this.newsItem.sourceId, this.mediaIconView, ImageOptions.getMediaOptions());
    }

    @Override
    public void showSubscribeState(String mediaId, boolean subscribed) {
        postSubscribeEvent(mediaId, subscribed);
        setSubscribed(subscribed);
    }

    /**
     * Skipped until the toggle exists. It writes the new flag into the bound item and then passes
     * that item to the shared repository's deleteItem.
     */
    public void setSubscribed(boolean subscribed) {
        if (subscribeButton != null){
            subscribeButton.setChecked(subscribed);
            this.newsItem.boolFlag = subscribed;
            newsRepository.deleteItem(this.newsItem);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the detach in onDetachedFromWindow.
        subscribePresenter.attach(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is attached again in onAttachedToWindow when this view is re-added.
        subscribePresenter.detach();
    }
}
