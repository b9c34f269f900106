/*
 * Drives the download button of one video row. bind wires the start and cancel taps and picks the
 * initial state from the proxy cache file and any running task. startDownload creates a
 * FileDownloader task into that file and registers it by news id, and the listener mirrors its
 * progress into the loading view. setUrl and setLoadingView must come before bind, which uses
 * both; startDownload needs bind's item and save path. On completion the listener either posts a
 * playback event or calls a share callback, then drops the task.
 */
package com.belvalin.adapters.vh.recycler.news.video.download;

import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.VideoCacheUtils;
import com.belvalin.widgets.VideoLoadingView;

import java.io.File;

import de.greenrobot.event.EventBus;

public class VideoDownloadController {
    private NewsItem newsItem;
    private int position;
    private String videoUrl = "";
    private String savePath = "";
    private NewsActionBar adapter;
    private VideoViewHolder videoObject;
    private VideoLoadingView loadingView;
    private OnDownloadRequestListener callback;
    private DownloadProgressListener downloadListener;

    public interface OnDownloadRequestListener {
        void onDownloadRequested(NewsItem item, int position);
    }

    /**
     * progress is not a byte count but a mode flag read in completed: 0 for a normal download, 1
     * once startDownloadWithCallback has asked for the callback.
     */
    static class DownloadProgressListener extends FileDownloadSampleListener {
        int progress = 0;
        public void setProgress( int p ){
            this.progress = p;
        }
        public int getProgress(){
            return progress;
        }
    }

    /**
     * Each call replaces downloadListener. Callbacks touch the view only while its tag is still
     * this exact item, since a recycled view may show another item by then.
     */
    private FileDownloadListener createListener( final NewsItem item, final int pos ){
        downloadListener = new DownloadProgressListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFar, int total) {
                if (loadingView.getTag() == item) {
                    loadingView.showDownloadProgress();
                    loadingView.getDownProgress().setMax(total);
                    loadingView.getDownProgress().setProgress(soFar);
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFar, int total) {
                if (loadingView.getTag() == item) {
                    loadingView.getDownProgress().setMax(total);
                    loadingView.getDownProgress().setProgress(soFar);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (loadingView.getTag() == item) {
                    loadingView.hideDownload();
                    switch( getProgress() ){
                        case 0:{
                            if (videoObject != null) {
                                // A normal download posts a VideoPlaybackEvent for the holder and
                                // position with resultCode 256.
                                VideoPlaybackEvent e1 = VideoPlaybackEvent.create(videoObject, pos);
                                e1.resultCode = 256;
                                EventBus.getDefault().post(e1);
                            }
                        }
                            break;
                        case 1:{
                            if( callback != null ){
                                callback.onDownloadRequested( item, pos );
                            }
                        }
                            break;
                        default:
                            break;
                    }
                    if (adapter != null) {
                        adapter.updateDownloadIcon();
                    }
                }
                // the task is no longer needed once the download is complete, whichever view
                // shows the item now
                DownloadTaskRegistry.getInstance().cancelTask( item.newsId );
                VideoCacheUtils.deleteTempFile(BelvaLinApp.getInstance(), task.getPath());
            }
        };
        return downloadListener;
    }

    public VideoDownloadController setVideo( VideoViewHolder object ){
        this.videoObject = object;
        return this;
    }

    public VideoDownloadController setLoadingView( VideoLoadingView loadingView, NewsActionBar adapter ){
        this.loadingView = loadingView;
        this.adapter = adapter;
        return this;
    }

    public VideoDownloadController setUrl( String url ){
        this.videoUrl = url;
        return this;
    }

    /**
     * A task already registered for the news id only brings back the progress view. Otherwise the
     * task is started, registered and shown, and the holder is told.
     */
    public void startDownload() {
        if( DownloadTaskRegistry.getInstance().hasTask( newsItem.newsId ) ){
            // already downloading, return directly.
            loadingView.showDownloadProgress();
            return;
        }

        // Writes to the savePath set by bind and reports progress up to 100 times.
        BaseDownloadTask task = FileDownloader.getImpl().create(videoUrl)
                .setPath(savePath)
                .setCallbackProgressTimes(100)
                .setListener(createListener(newsItem, position));

        task.start();

        DownloadTaskRegistry.getInstance().putTask(newsItem.newsId, task);

        loadingView.showDownloadProgress();

        if( videoObject != null ) {
            videoObject.onDownloadStarted();
        }
    }

    /**
     * The flag is set after startDownload because that call builds a new listener whose flag
     * starts at 0.
     */
    public void startDownloadWithCallback( OnDownloadRequestListener callback ){
        this.callback = callback;
        AnalyticsEvents.downloadVideo("for_share", newsItem.getSource());
        startDownload();

        if( downloadListener != null ){
            downloadListener.setProgress(1);
        }
    }

    public void bind( NewsItem item, int pos ) {
        this.newsItem = item;
        this.position = pos;
        // The tag is the identity the listener compares against.
        loadingView.setTag( newsItem );
        loadingView.getDownStart().setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                AnalyticsEvents.downloadVideo("on_video",  newsItem.getSource());
                startDownload();
            }
        });

        loadingView.getDownCancel().setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                DownloadTaskRegistry.getInstance().cancelTask(newsItem.newsId);
                loadingView.showDownloadStart();
            }
        });

        // A videoState of 140082 skips the cache-file lookup and hides the controls.
        if( newsItem.videoState == 140082 ){
            loadingView.hideDownload();
        } else {
            // The save path is the proxy's cache file for videoUrl, so downloads land where
            // VideoProxyCache keeps cached video.
            File tempFile = VideoProxyCache.getProxy().getCacheFile(videoUrl);
            savePath = tempFile.getAbsolutePath();

            if (!tempFile.exists()) {
                // With no file yet but a task running for this item, the new listener takes over
                // progress for this view, and the bar starts from the registry's current byte
                // counts.
                if (DownloadTaskRegistry.getInstance().hasTask(newsItem.newsId)) {
                    DownloadTaskRegistry.getInstance().getTask(newsItem.newsId).setListener(createListener(newsItem, position));
                    loadingView.showDownloadProgress();
                    loadingView.getDownProgress().setMax(DownloadTaskRegistry.getInstance().getTotalBytes(newsItem.newsId));
                    loadingView.getDownProgress().setProgress(DownloadTaskRegistry.getInstance().getDownloadedBytes(newsItem.newsId));
                } else {
                    loadingView.showDownloadStart();
                }
            } else {
                loadingView.hideDownload();
            }
        }
    }
}
