package com.belvalin.mvp.ui.newsdetail.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.contract.NewsDetailView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jsbridge.core.JsCallback;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailImageLoader extends BasePresenter<NewsDetailView> {

	/**
	 * Only disk caching is on, which onLoadingComplete relies on: it reads the downloaded image
	 * back as a file through getCachedFile instead of using the bitmap.
	 */
	private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Shared by all instances; because posts carry the owning instance as token, one instance's
	 * detach removes only its own runnables.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending callbacks keyed by URL; a second request for the same URL replaces the stored entry,
	 * and postResult removes the entry once it answers.
	 */
	private final ConcurrentHashMap<String, JsCallback> callbacks = new ConcurrentHashMap<String, JsCallback>();
	private int requestCount = 0;

	/**
	 * Sends {"path": path}; JSONObject.put with a null value removes the key, so a null path
	 * reaches the callback as an empty object.
	 */
	private void notifyPath(final JsCallback callback, final String path) {
		if (callback != null) {
			JSONObject result = new JSONObject();
			try {
				result.put("path", path);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.invoke(result);
		}
	}

	private void fetchImage(final String url, final JsCallback callback) {
		// Offline requests are answered at once with no path instead of attempting a download.
		if (!BelvaLinApp.getInstance().getDataManager().isOnline()) {
			postResult(url, "", callback);
			return;
		}

		ImageDisplayer.getInstance().loadBitmap(url, displayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				postResult(url, "", callback);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				String path;
				File file = ImageDisplayer.getInstance().getCachedFile(url);
				// Even after a successful load, the path is empty when the cache has no existing
				// file for the URL.
				path = file == null ? "" : file.exists() ? file.getAbsolutePath() : "";
				postResult(url, path, callback);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				postResult(url, "", callback);
			}
		});
	}

	/**
	 * Runs on the main thread at the current time. An empty path becomes a null URI, so the
	 * callback sees no "path" key. If the view has detached, nothing is sent and the callback
	 * stays registered.
	 */
	private void postResult(final String url, final String path, final JsCallback callback) {
		mainHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (getView() != null) {
					String uri = null;
					if (!TextUtils.isEmpty(path)) {
						uri = "file://" + path;
					}
					if (callback != null) {
						notifyPath(callback, uri);
						callbacks.remove(url);
					}
				}
			}
		}, DetailImageLoader.this, SystemClock.uptimeMillis());
	}

	private void loadInBackground(final String url, final JsCallback callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				File file = null;
				// A throwing cache lookup is treated like a miss and leads to a download.
				try {
					file = ImageDisplayer.getInstance().getCachedFile(url);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (file != null && file.exists()) {
					String path = file.getAbsolutePath();
					postResult(url, path, callback);
				} else {
					fetchImage(url, callback);
				}

			}
		};
		Executor exec = BelvaLinApp.getInstance().getThreadExecutor();
		// Falls back to the shared AsyncTask pool when the app provides no executor.
		exec = exec == null ? AsyncTask.THREAD_POOL_EXECUTOR : exec;
		exec.execute(task);
	}

	@Override
	public void detach() {
		super.detach();
		// Pending loads and queued results are removed before the leftover callbacks are answered
		// with an empty-string path, which, unlike postResult's null, keeps the "path" key.
		mainHandler.removeCallbacksAndMessages(this);
		for (String url : callbacks.keySet()) {
			notifyPath(callbacks.get(url), "");
		}
		callbacks.clear();
	}

	public void loadImage(final String url, final JsCallback callback) {
		callbacks.put(url, callback);
		// each request starts 500 ms after the previous one
		final int delay = requestCount++ * 500;
		mainHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				loadInBackground(url, callback);
			}
		}, DetailImageLoader.this, SystemClock.uptimeMillis() + delay);
	}
}
