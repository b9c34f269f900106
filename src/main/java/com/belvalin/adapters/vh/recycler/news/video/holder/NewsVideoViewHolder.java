/*
 * Shows a news item as an inline GIF or video card in a list. bind points a GifVideoPlayer at the
 * item, loads its cover, sizes the texture and cover views and binds the action bar. The player
 * callback set in bind then drives analytics, the detail-read report and the action bar as
 * playback loads and starts. VideoHolderRegistry tracks holders that are playing: bind, activate,
 * resetPlayer and the player's onStart each release every registered holder before this one
 * registers. activate and deactivate start and stop playback as the list attaches and detaches the
 * view.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.action.VideoNewsActionBar;
import com.belvalin.adapters.scale.ImageScaleUtils;
import com.belvalin.adapters.vh.recycler.news.image.NewsImageViewHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.config.DynamicConfig;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.VideoHolderRegistry;
import com.belvalin.mvp.ui.newsdetail.tracking2.DetailReadTracker;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.cache.GifCacheCleaner;
import com.dalriro.GifVideoPlayer;
import com.dalriro.item.ListItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses titleView, actionBar, newsItem, the image-loading helpers and the long-click setup it
 * inherits, and adds the player and its callbacks.
 */
public class NewsVideoViewHolder extends NewsImageViewHolder implements ListItem {
     public GifVideoPlayer videoPlayer;
    /**
     * Shared by all instances and computed once, by the first constructor that still finds
     * screenWidth at 0; together they give the box that resizeVideoViews fits each image into.
     */
    private static int screenWidth, coverHeight;
    /**
     * Cleared by disableAutoPlay; while true, the player callback marks the item clicked and
     * reports a detail read.
     */
    private boolean autoPlayEnabled = true;
    private GifCacheCleaner gifCache = new GifCacheCleaner();
    /**
     * Set when the player reports loading and never cleared here, so it stays true across later
     * binds of this holder.
     */
    private boolean gifLoaded = false;
    /**
     * Reads the newsItem field when clicked, so it always opens whichever item is bound at that
     * moment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionBar.openDetail(newsItem);
        }
    };
    View textureView, coverView;
    ImageButton whatsappButton;
    private DetailReadTracker detailHelper;
    /**
     * Time of the last reported detail read; starting at 0 lets the first call through.
     */
    private long lastClickTime = 0L;
    private View playerContainer;

    public NewsVideoViewHolder(View view) {
        super(view);
        playerContainer = view.findViewById(R.id.news_video_player);
        textureView = view.findViewById(R.id.texture_view);
        coverView = view.findViewById(R.id.cover);
        videoPlayer = new GifVideoPlayer(view.getContext(), playerContainer);
        // The button may be absent from the layout, so it can be null here and in bindActions.
        whatsappButton = (ImageButton) findViewOrNull(R.id.news_action_whatsapp_btn);
        // Must run after whatsappButton is looked up, because bindActions only wires the button
        // when it is not null.
        this.bindActions(view);
        if (screenWidth <= 0) {
            // For example, a 1080 px wide screen on which 24dp is 72 px gives screenWidth 1008;
            // coverHeight is a fixed 202dp.
            screenWidth = DeviceInfo.getScreenSize(getContext()).x - DeviceInfo.dpToPx(getContext(), 24.0F);
            coverHeight = DeviceInfo.dpToPx(getContext(), 202.0F);
        }
    }

    /**
     * True on Wi-Fi, or on a mobile network only when the dynamic config enables GIF auto-play; on
     * any other network activate does not start playback.
     */
    public static boolean isAutoPlayAllowed() {
        BelvaLinApp app = BelvaLinApp.getInstance();
        return DeviceInfo.isWifi(app) || (DeviceInfo.isMobileNetwork(app)
                && DynamicConfig.getInstance().isAutoPlayGif());
    }

    /**
     * Gives the texture and cover views the same size, scaled by ImageScaleUtils from the image's
     * width and height into the screenWidth by coverHeight box, so the cover lines up with the
     * video. Both casts require RelativeLayout parents.
     */
    private void resizeVideoViews(ImageItem img) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        int[] size = ImageScaleUtils.scaleToFit(img.width, img.height, screenWidth, coverHeight);
        params.width = size[0];
        params.height = size[1];
        textureView.setLayoutParams(params);

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        coverParams.width = size[0];
        coverParams.height = size[1];
        coverView.setLayoutParams(coverParams);
    }

    private void bindActions(View view) {
        if (this.titleView != null) {
            this.titleView.setOnClickListener(clickListener);
        }
        itemView.setOnClickListener(clickListener);
        if (whatsappButton != null) {
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new presenter on the MainActivity instance and attaches
                    // it to this holder's context before sharing.
                    SocialPresenter presenter = new SocialPresenter(MainActivity.getInstance());
                    presenter.attach(getContext(), null);
                    presenter.shareToWhatsApp(NewsVideoViewHolder.this.newsItem);
                    AnalyticsEvents.share("list", "whatsapp", NewsVideoViewHolder.this.newsItem.tagJson);
                }
            });
        }
    }

    /**
     * Starts and immediately stops the read tracker with a ratio of 1, tagged by NewsActionBar
     * from the favorite flag, then logs a click-begin event for the bound newsItem. Calls within
     * 1000 ms of the last report are dropped: calls at 0 ms and 800 ms report once, and a third at
     * 1200 ms reports again.
     */
    private void reportAndShowDetail(NewsItem item, int position) {
        long current = System.currentTimeMillis();
        if (current - this.lastClickTime > 1000) {
            // Created on first use and reused for every later report from this holder.
            if (this.detailHelper == null) {
                this.detailHelper = new DetailReadTracker();
            }
            this.detailHelper.start(item, position);
            this.detailHelper.stop(item, 1.f, NewsActionBar.getActionTag(this.actionBar.isFromFavorite(), item), null);
            LogManager.getInstance().logNow(ActionEvents.clickBeginEvent(newsItem, position));
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the mode, auto or manual, to the Flurry agent under gif-loading and through
     * AnalyticsEvents.
     */
    private void logGifLoading(boolean isAutoPlay) {
        Map<String, String> params = new HashMap<>();
        params.put("loading", isAutoPlay ? "auto" : "manual");
        FlurryAgent.logEvent("gif-loading", params);

        AnalyticsEvents.gifPlay(isAutoPlay ? "auto" : "manual");
    }

    /**
     * Sends the mode, auto or manual, to the Flurry agent under gif-playing and through
     * AnalyticsEvents.
     */
    private void logGifPlaying(boolean isAutoPlay) {
        Map<String, String> params = new HashMap<>();
        params.put("playing", isAutoPlay ? "auto" : "manual");
        FlurryAgent.logEvent("gif-playing", params);

        AnalyticsEvents.gifLoad(isAutoPlay ? "auto" : "manual");
    }


    @Override
    public View getExtraView() {
        return coverView;
    }

    @Override
    protected NewsActionBar createDelegate() {
        // bind calls this only when actionBar is still null, so each holder gets one action bar.
        return new VideoNewsActionBar(itemView, true);
    }

    /**
     * Releases every registered holder, including this one, then activate restarts this holder
     * when auto-play is allowed.
     */
    public void resetPlayer() {
        VideoHolderRegistry.releaseAll();
        activate(this.itemView, this.getPosition());
    }

    public GifVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public void clearClickListeners() {
        this.itemView.setOnClickListener(null);
        if (this.titleView != null) {
            this.titleView.setOnClickListener(null);
        }
    }

    /**
     * After this the player callback still logs analytics but no longer marks clicks or reports
     * reads.
     */
    public void disableAutoPlay() {
        this.autoPlayEnabled = false;
    }

    public boolean isGifLoaded() {
        return gifLoaded;
    }

    @Override
    public void setClickHandler(NewsItem data, ClickListener<NewsItem> handler) {

    }

    /**
     * Order matters: other players are released first, the source and callback are set before the
     * cover loads, and the action bar is created on first use before it is bound.
     */
    @Override
    public void bind(final int position, final NewsItem item) {
        // A recycled holder may still be playing its previous item, so registered players are
        // stopped before the source changes.
        VideoHolderRegistry.releaseAll();
        this.newsItem = item;
        videoPlayer.setSource(item.specialTag, item.isFunny());
        // The callback captures item and position from this bind; the next bind replaces it.
        videoPlayer.setCallback(new GifVideoPlayer.Callback() {
            @Override
            public void onGifDownloaded(File file) {
                // Each downloaded GIF file is recorded in gifCache.
                gifCache.recordGifCache(file);
                DebugLog.logError("", "### download gif file : " + file.getAbsolutePath());
            }

            @Override
            public void onPlaying(boolean autoPlay) {
                logGifPlaying(autoPlay);
                // A manual start reports here and an automatic one reports in onLoading, so each
                // start reports through one callback only.
                if (!autoPlay && autoPlayEnabled) {
                    actionBar.markClicked(item);
                    actionBar.onCommentClick(item);
                    reportAndShowDetail(item, position);
                }
            }

            @Override
            public boolean onCoverClick() {
                // items of type 15 open the detail page instead of playing in the list
                boolean isVideo = item.type == 15;
                // Type 15 returns true even when openDetail's fast-click check suppresses opening
                // the detail.
                if (isVideo) {
                    actionBar.openDetail(item);
                }
                return isVideo;
            }

            @Override
            public void onStart() {
                // Stops every other registered holder so this one is the one left registered.
                VideoHolderRegistry.releaseAll();
                VideoHolderRegistry.register(NewsVideoViewHolder.this);
            }

            @Override
            public void onLoading(boolean autoPlay) {
                // Set for both auto and manual loading, before the mode is checked.
                gifLoaded = true;
                logGifLoading(autoPlay);
                // Counterpart of onPlaying: only an automatic load marks the click and reports the
                // read.
                if (autoPlay && autoPlayEnabled) {
                    actionBar.markClicked(item);
                    actionBar.onCommentClick(item);
                    reportAndShowDetail(item, position);
                }
            }
        });

        ImageItem img = null;
        // Without images the cover shows the loading drawable, and the views are still resized
        // from a fixed ImageItem with no url.
        if (item.images.size() > 0) {
            // newsItem was set to item at the top of bind, so this reads the item being bound.
            img = getFirstImage(newsItem);
            loadImage(img.url, this.videoPlayer.coverImage);
        } else {
            this.videoPlayer.coverImage.setImageResource(R.drawable.imageloading_color_1);
            img = new ImageItem(null, 2, 1);
        }
        resizeVideoViews(img);

        if (titleView != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(ClipboardUtils.getInstance().formatText(item.title));
                titleView.setVisibility(View.VISIBLE);
            } else {
                // An empty title only clears the text; visibility is left as an earlier bind set
                // it.
                titleView.setText("");
            }
        }
        if (actionBar == null) {
            actionBar = createDelegate();
            // The click hook and favorite flag are applied once, when the action bar is created,
            // so later changes to longClickEnabled do not reach it.
            actionBar.onViewClicked(this.itemView);
            actionBar.setFromFavorite(longClickEnabled);
        }
        actionBar.bind(item, position);
        setLongClickIfEnabled(itemView);
        setLongClickIfEnabled(textureView);
        if (flagHotView != null) {
            // The hot flag is always hidden on video cards.
            flagHotView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops every registered holder, then starts playback and registers this one only when
     * isAutoPlayAllowed holds; otherwise the holder stays idle and unregistered.
     */
    @Override
    public void activate(View attachedView, int position) {
        VideoHolderRegistry.releaseAll();
        if (isAutoPlayAllowed() && videoPlayer != null) {
            videoPlayer.startPlay();
            VideoHolderRegistry.register(this);
        }

    }

    /**
     * Stops playback when the item leaves the active position; with no player nothing happens.
     */
    @Override
    public void deactivate(View detachedView, int position) {
        if (videoPlayer != null) {
            videoPlayer.stopPlay();
            // VideoHolderRegistry.releaseAll passes no view while it walks its list, and clears
            // the list itself afterwards.
            if (detachedView != null) {
                VideoHolderRegistry.unregister(this);
            }
        }
    }
}
