/*
 * Downloads a video once and serves later requests from VideoCacheManager. doInBackground goes to
 * loadVideo, which returns a cached file that still exists or else runs the parent's HTTP
 * download. parseResponse then streams the body into the cache. The context is held weakly, so
 * once it has been collected the cache lookup is skipped and a save may return null.
 */
package com.dalriro.download;

import android.content.Context;
import android.util.Log;

import com.dalriro.cache.VideoCacheManager;
import com.dalriro.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class VideoDownloadTask extends DownloadTask {
	private final WeakReference<Context> contextRef;
	private File cachedFile = null;
	public boolean completed = false;

	public VideoDownloadTask(Context context, String url) {
		this(context, url, 1);
	}

	public VideoDownloadTask(Context context, String url, int retryTime) {
		super(url);
		contextRef = new WeakReference<>(context);
	}

	protected File downloadVideo(final InputStream is) {
		try {
			VideoCacheManager manager = VideoCacheManager.getInstance(contextRef.get());
			// getInstance returns null when the context is gone and no manager exists yet; the
			// body is then discarded and null returned.
			cachedFile = manager == null ? null : manager.saveToCache(url, is);
		} catch (IOException e) {
			e.printStackTrace();
			cachedFile = null;
		}
		return cachedFile;
	}

	protected File loadVideo(final Void... params) {
		//取缓存
		Context context = contextRef.get();
		if (context != null) {
			cachedFile = VideoCacheManager.getInstance(context).getCachedFile(url);
		}

		//使用缓存文件
		if (cachedFile != null && cachedFile.exists()) {
			Log.e("", "#### 使用缓存的视频 : " + cachedFile.getName());
			return cachedFile;
		}

		//开始联网下载
		return (File) super.doInBackground(params);

	}

	public String getUrl() {
		return url;
	}

	@Override
	protected File parseResponse(InputStream is) {
		return downloadVideo(is);
	}

	public void deleteCachedFile() {
		FileUtils.deleteFile(cachedFile, url);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute() hands an Object[], never a Void[]: the task takes no parameters.
		return loadVideo();
	}
}
