/*
 * Decides whether a video may play now, and calls the subclass's onConfirm when it may. Wi-Fi or a
 * disabled tips config plays at once. Mobile data goes through the tips dialog or a toast. With
 * neither, playback starts only if the start of the video is cached.
 */
package com.belvalin.dialog.video;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;

public abstract class VideoTipsHelper {
	private Context context;
	private NewsItem newsItem;
	/**
	 * Static, so it is shared by every helper in the process. Once any dialog is confirmed, later
	 * mobile-data plays skip the dialog until a cancel resets it.
	 */
	private static boolean videoDialogShowing = false;
	public VideoTipsHelper(Context context, NewsItem newsItem) {
		this.context = context;
		this.newsItem = newsItem;
	}
	
	VideoTipsDialog.Listener listener = new VideoTipsDialog.Listener(){
		@Override
		public void onConfirm() {
			videoDialogShowing = true;
			VideoTipsHelper.this.onConfirm();
		}

		@Override
		public void onCancel() {
			videoDialogShowing = false;
		}
	};
	
	public void runWithNetworkCheck(String videoId) {
		if(BelvaLinApp.getInstance().getDataManager().isWifi() || VideoTipsManager.getInstance().isDisabled()) {
			onConfirm();
			return;
		}
		
		if(BelvaLinApp.getInstance().getDataManager().isMobile()) {
			showTipsDialog();
			return;
		}
		
		// without a network, play only if the start of the video is cached
		if(!TextUtils.isEmpty(videoId) && VideoPreloader.getInstance().isCached(videoId, 0L, 524288L)) {
			onConfirm();
		} else {
			ToastUtils.showShortToast(context, R.string.no_network);
		}
	}
	
	/**
	 * A missing "video_size" gives 0, as optDouble without a fallback would give NaN.
	 */
	public static float getVideoSize(NewsItem item) {
		if(item == null || item.videoSource == null) return 0;
		// Input of 3.25 returns 3.25f.
		return (float) item.videoSource.optDouble("video_size", 0);
	}
	
	public static String getTipsText(Context c, NewsItem item, String tips) {
		try {
			String msg;
			if(TextUtils.isEmpty(tips)) {
				msg = c.getString(R.string.video_tips);
			} else {
				// tips is a format string that takes one float. For example, "Size %.1f" with
				// video_size 2.5 gives "Size 2.5".
				msg = String.format(tips, getVideoSize(item));
			}
			return msg;
		} catch (Exception e) {
			String msg = c.getString(R.string.video_tips);
			e.printStackTrace();
			return msg;
		}
	}
	
	private void showTipsDialog() {
		// The dialog is skipped when the stored double-click flag is set or a dialog was already
		// confirmed. The optional toast is shown instead, and playback proceeds.
		if(VideoTipsManager.getInstance().isDoubleClick() || videoDialogShowing){
			if(VideoTipsManager.getInstance().hasToast()) {
				String tips = VideoTipsManager.getInstance().getToastText();
				ToastUtils.showBottomToast(context, getTipsText(context, newsItem, tips), Toast.LENGTH_SHORT);
			}
			onConfirm();
		} else {
			VideoTipsDialog d = new VideoTipsDialog(context, newsItem);
			d.setListener(listener);
			d.show();
		}
	}
	
	protected abstract void onConfirm();
}
