/*
 * Shows a small floating video player docked at the bottom-right of a parent RelativeLayout. show
 * stores the news item, list position and video URL, then moves the shared YouTube or MP4 player
 * view into a lazily created container. While the player is in a playing state, a loading cover is
 * shown until the player reports state 3. Tapping the mini player hides it, posts the item and
 * opens the video detail screen; stopAndHide calls resumeAll, then removes the player and pauses
 * all players.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.analytics.model.ItemState;
import com.belvalin.analytics.model.NewsItemRef;
import com.belvalin.beans.NewsItem;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.belvalin.imagecache.CacheKeyUtils;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.MiniPlayerViewContainer;
import com.belvalin.widgets.VideoLoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import de.greenrobot.event.EventBus;

public class MiniVideoController {
    /**
     * Shared, static layout params that make the loading cover fill the mini container.
     */
    private static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ViewGroup parentView;
    private Context context;
    private NewsItem newsItem;
    private MiniPlayerViewContainer miniPlayerContainer;
    private VideoLoadingView loadingView;
    private int listPosition = 0;
    private String videoUrl = "";

    public MiniVideoController(ViewGroup parentView) {
        this.parentView = parentView;
        this.context = parentView.getContext();
    }

    /**
     * The only method that sets the item, position and URL; showMiniPlayer reads newsItem.type, so
     * the item must be set before it runs.
     */
    public void show(NewsItem newsItem, int listPosition, String videoUrl) {
        this.newsItem = newsItem;
        this.listPosition = listPosition;
        this.videoUrl = videoUrl;
        this.showMiniPlayer();
    }

    /**
     * Does nothing while the container is missing or not visible; otherwise resumeAll runs before
     * hideMiniPlayer(true) pauses all players.
     */
    public void stopAndHide() {
        if (!isMiniPlayerVisible()) {
            return;
        }
        VideoPlayerBase.resumeAll();
        hideMiniPlayer(true);
    }

    private boolean isMiniPlayerVisible() {
        return miniPlayerContainer != null && miniPlayerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes the player and cover views and hides the container. true pauses every player; false
     * leaves playback untouched, as on the tap that opens the detail screen.
     */
    private void hideMiniPlayer(boolean stopVideo) {
        if (!isMiniPlayerVisible()) {
            return;
        }
        miniPlayerContainer.removeAllViews();
        miniPlayerContainer.setVisibility(View.GONE);
        if (stopVideo) {
            VideoPlayerBase.pauseAll();
        }
    }

    /**
     * Static, so callers can post an ItemState(2) event without a controller instance.
     */
    public static void sendVideoClosedEvent() {
        ItemState itemState = new ItemState(2);
        EventBus.getDefault().post(itemState);
    }

    private void showMiniPlayer() {
        // Either empties the existing container or creates and docks a new one, so no earlier
        // player view stays inside.
        ensureContainer();
        if (miniPlayerContainer == null) {
            return;
        }
        miniPlayerContainer.setVisibility(View.VISIBLE);

        miniPlayerContainer.setVideoClickListener(new MiniPlayerViewContainer.OnVideoClickListener() {
            @Override
            public void onVideoClick(View v) {
                if (newsItem == null) {
                    return;
                }
                NewsItemRef ref = new NewsItemRef(2);
                EventBus.getDefault().post(ref);
                hideMiniPlayer(false);
                openVideoDetail();
            }
        });
        VideoPlayerBase player;
        // Type 15 items use the YouTube player manager and every other type uses the MP4 one; if
        // it has no player view, the container stays visible but empty.
        if (newsItem.type == 15) {
            player = YoutubePlayerManager.getInstance();
        } else {
            player = Mp4PlayerManager.getInstance();
        }
        DogPlayerView view = player.getPlayerView();
        if (view == null) {
            return;
        }
        miniPlayerContainer.addPlayer(view, 2);
        // The cover is added only while the player is in a playing state, and its listener below
        // removes it once state 3 arrives.
        if (player.isPlayingState()) {
            showLoadingCover();
        }
        VideoPlayerBase.saveProgress(view);
        view.resume();

        player.setStateListener(new PlayerStateListener() {
            @Override
            public void onStateChanged(int newState) {
                // Only state 3 removes the loading cover.
                if (newState != 3) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.hideAll();
                }
            }
        });
    }

    /**
     * The cover view is created once and reused. Its bitmap comes first from the image loader's
     * memory cache keyed by video URL and view, then from the bitmap cache by news id. A found
     * bitmap is shown at once and also serves as the loading and failure image; otherwise a
     * placeholder drawable does.
     */
    private void showLoadingCover() {
        if (loadingView == null) {
            loadingView = new VideoLoadingView(context);
        }
        ImageViewAware coverViewAware = new ImageViewAware(loadingView.getVideoCover());

        Bitmap cacheBitmap = ImageLoader.getInstance().getMemoryCache().get(CacheKeyUtils.generateKey(videoUrl, coverViewAware));
        Drawable loadingDrawable = null;
        if (cacheBitmap == null) {
            cacheBitmap = BitmapMemoryCache.getInstance().getBitmap(newsItem.newsId);
        }

        if (cacheBitmap != null) {
            loadingView.getVideoCover().setImageBitmap(cacheBitmap);
            loadingDrawable = new BitmapDrawable(cacheBitmap);
        } else {
            loadingDrawable = loadingView.getResources()
                    .getDrawable(R.drawable.imageloading_color_1);
        }
        DisplayImageOptions coverOpt = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(loadingDrawable)
                .showImageOnFail(loadingDrawable)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(videoUrl, loadingView.getVideoCover(), coverOpt);

        // A view can have only one parent, so the reused cover is detached from its previous
        // container before being added here.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }
        miniPlayerContainer.addView(loadingView, matchParentParams);
        loadingView.showLoading();
        loadingView.hideDownload();
    }

    /**
     * The item is posted on NewsItemBus before the activity starts; the extras mark the list
     * position and the mini-video source.
     */
    private void openVideoDetail() {
        Intent intent = new Intent();
        intent.setClass(context, VideoDetailActivity.class);
        intent.putExtra("list_pos", listPosition);
        intent.putExtra("from_mini_video", true);
        intent.putExtra("news_source", "mini_video");
        NewsItemBus.postNewsItemEvent(newsItem);
        context.startActivity(intent);
    }

    /**
     * Created once at 200 by 113 dp, aligned to the parent's bottom-right. Its bottom margin is 10
     * dp plus the fixed_height dimension, so for example a fixed_height of 48 px gives 48 px plus
     * 10 dp. These alignment rules only apply when the parent is a RelativeLayout.
     */
    private void ensureContainer() {
        if (miniPlayerContainer != null) {
            miniPlayerContainer.removeAllViews();
        } else {
            miniPlayerContainer = new MiniPlayerViewContainer(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 200.0F), DeviceInfo.dpToPx(context, 113.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            float fixedHeight = context.getResources().getDimension(R.dimen.fixed_height);
            params.bottomMargin = (int) ((float) DeviceInfo.dpToPx(context, 10.0F) + fixedHeight);
            params.rightMargin = DeviceInfo.dpToPx(context, 10.0F);
            miniPlayerContainer.setLayoutParams(params);
            parentView.addView(miniPlayerContainer, params);
        }
    }
}
