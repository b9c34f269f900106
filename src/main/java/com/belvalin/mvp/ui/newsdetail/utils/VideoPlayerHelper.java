/*
 * Plays a news item's video in the detail activity through the shared YoutubePlayerManager.
 * showVideo stores the activity, item and video id, inflates the container once, makes it visible
 * and starts loading, then lays the overlay with the video cover over the player. A state listener
 * set in playVideo drives the overlay: state 8 stops the player and offers a start button, and
 * state 3 hides the overlay. release detaches the views but keeps the inflated container, so a
 * later showVideo reuses it with a fresh PlayerViewContainer.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;
import com.belvalin.widgets.VideoLoadingView;

/**
 * Shows the shared player from YoutubePlayerManager.getInstance() inside a lazily inflated
 * stub, with a loading and start overlay on top.
 */
public class VideoPlayerHelper {
	private NewsDetailActivity activity;
	private PlayerViewContainer playerContainer;
	private ViewGroup videoContainer;
	private VideoLoadingView loadingView;
	private NewsItem newsItem;
	private String videoUrl;

	/**
	 * A ViewStub inflates only once, so videoContainer is kept after the first call; later calls
	 * only add a new PlayerViewContainer when release has cleared it.
	 */
	private void ensureInflated() {
		if (videoContainer != null) {
			if (playerContainer == null) {
				playerContainer = new PlayerViewContainer(activity);
				videoContainer.addView(playerContainer);
			}
			return;
		}
		ViewStub videoStub = (ViewStub) activity.findViewByIdAndCast(R.id.quick_view_video_stub);
		View videoRoot = videoStub.inflate();
		videoContainer = (ViewGroup) videoRoot.findViewById(R.id.article_detail_video_container);
		playerContainer = new PlayerViewContainer(activity);
		videoContainer.addView(playerContainer);
	}

	/**
	 * Used when playback must wait for the user: the player is stopped with auto play back on, and
	 * tapping start loads videoUrl again and returns the overlay to loading. Each call replaces
	 * the click listener.
	 */
	private void startPlayback() {
		YoutubePlayerManager.getInstance().setAutoPlay(true);
		YoutubePlayerManager.getInstance().stopPlayer();
		if (loadingView != null) {
			loadingView.showStart();
			loadingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YoutubePlayerManager.getInstance().loadVideo(videoUrl);
					loadingView.showLoading();
				}
			});
		}
	}

	private void showLoading() {
		if (loadingView == null) {
			loadingView = new VideoLoadingView(activity);
		}
		// Needs newsItem and videoContainer, so it runs only after showVideo has set them and
		// ensureInflated has run.
		String cover = NewsItemParser.getYoutubeCover(newsItem.newsId, videoUrl, newsItem.getExtraJson());
		ImageDisplayer.getInstance().showWithOptions(cover, loadingView.getVideoCover(), ImageOptions.getRotatingColorOptions());
		// A view can have only one parent, so the reused overlay is detached first; adding it last
		// keeps it above the player.
		ViewGroup parent = (ViewGroup) loadingView.getParent();
		if (parent != null) {
			parent.removeView(loadingView);
		}
		videoContainer.addView(loadingView);
		loadingView.showLoading();
	}

	public void hideVideo() {
		// isShown also needs every ancestor visible and attached, so nothing changes when the
		// screen itself is hidden.
		if (isVisible()) {
			videoContainer.setVisibility(View.GONE);
			activity.changeCommentListLayout();
		}
	}

	public void showVideo(NewsDetailActivity act, NewsItem item, String videoId) {
		if (TextUtils.isEmpty(videoId)) {
			return;
		}
		// A repeat request for the video already showing leaves playback alone.
		if (videoContainer != null && videoContainer.getVisibility() == View.VISIBLE && YoutubePlayerManager.getInstance().isSameUrl(videoId)) {
			return;
		}
		this.activity = act;
		this.newsItem = item;
		this.videoUrl = videoId;
		// The container and player must exist before playVideo shows them, and showLoading adds
		// the overlay after the player is attached.
		ensureInflated();
		playVideo();
		showLoading();
	}

	public boolean isVisible() {
		return videoContainer != null && videoContainer.isShown();
	}

	public void playVideo() {
		// Does nothing until a first showVideo has inflated the container.
		if (videoContainer == null) {
			return;
		}
		videoContainer.setVisibility(View.VISIBLE);
		activity.changeCommentListLayout();

		YoutubePlayerManager.getInstance().loadVideo(videoUrl);
		playerContainer.addPlayer(YoutubePlayerManager.getInstance().getPlayerView(), 5);
		// Auto play stays off until the listener sees state 3 or startPlayback turns it back on.
		YoutubePlayerManager.getInstance().setAutoPlay(false);

		YoutubePlayerManager.getInstance().setStateListener(new PlayerStateListener() {
			@Override
			public void onStateChanged(int state) {
				switch (state) {
					case 8:
						startPlayback();
						break;
					case 3:
						YoutubePlayerManager.getInstance().setAutoPlay(true);
						if (loadingView != null) {
							loadingView.hideAll();
						}
						break;
					default:
						break;
				}
			}
		});
	}

	public void resumePlayback() {
		// Pause on resume. Show the start button only if the video has not started.
		YoutubePlayerManager.getInstance().setAutoPlay(true);
		YoutubePlayerManager.getInstance().stopPlayer();
		// stopPlayer runs before isPlaying is checked, so the check sees the state after the stop.
		if (!YoutubePlayerManager.getInstance().isPlaying()) {
			startPlayback();
		}
	}

	public void release() {
		// Auto play is turned back on before the early return, even when no video was ever shown.
		YoutubePlayerManager.getInstance().setAutoPlay(true);
		if (videoContainer == null) {
			return;
		}
		videoContainer.removeAllViews();
		// playerContainer is nulled so ensureInflated builds a new one; loadingView is kept,
		// detached by removeAllViews, and re-added by showLoading.
		playerContainer.removeAllViews();
		playerContainer = null;
		YoutubePlayerManager.getInstance().release();
	}
}
