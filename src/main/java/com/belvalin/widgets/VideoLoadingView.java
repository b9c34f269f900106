/*
 * Inflates a video overlay layout into itself and switches its children between loading,
 * ready-to-play and hidden states, plus a separate set of download controls. Child references are
 * bound once right after inflation, and the show and hide methods dereference them without null
 * checks. Playback views (cover, spinner, start button) and download views (start button, progress
 * ring, cancel button) are toggled independently, except that download progress is only shown
 * while the start button is visible. The start button gets a 50dp right margin while download
 * controls are shown, and callers reach the download views and cover through the getters.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class VideoLoadingView extends FrameLayout {

    private DonutProgress downloadProgress;
    private ImageView startView, downloadCancelView, coverView, downloadStartView;
    private ProgressBar loadingView;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_video_loading_view, this);
        bindViews();
    }

    /**
     * The cast requires the start button's parent to be a FrameLayout; the margin makes room on
     * the right for the download controls.
     */
    private void setStartViewRightMargin(final boolean show) {
        if (startView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startView.getLayoutParams();
            params.rightMargin = show ? DeviceInfo.dpToPx(getContext(), 50) : 0;
            startView.setLayoutParams(params);
        }
    }

    /**
     * Must run after inflation, since findViewById only finds children that are already attached
     * to this view.
     */
    private void bindViews() {
        coverView = (ImageView) findViewById(R.id.video_cover);
        loadingView = (ProgressBar) findViewById(R.id.video_loading);
        startView = (ImageView) findViewById(R.id.video_start);
        downloadStartView = (ImageView) findViewById(R.id.video_download_start);
        downloadCancelView = (ImageView) findViewById(R.id.video_download_cancel);
        downloadProgress = (DonutProgress) findViewById(R.id.video_download_progress);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        // Not clickable while loading, so the overlay does not handle taps until showStart enables
        // them.
        setClickable(false);
        startView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
    }

    public void showStart() {
        setVisibility(View.VISIBLE);
        setClickable(true);
        startView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the download controls as they are; hideDownload resets those separately.
     */
    public void hideAll() {
        setVisibility(View.GONE);
        setClickable(false);
        startView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
    }

    public void hideDownload() {
        downloadStartView.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        downloadCancelView.setVisibility(View.GONE);

        setStartViewRightMargin(false);
    }

    public void showDownloadStart() {
        downloadStartView.setVisibility(View.VISIBLE);
        downloadStartView.setClickable(true);
        downloadProgress.setVisibility(View.GONE);
        downloadCancelView.setVisibility(View.GONE);
        setStartViewRightMargin(true);
    }

    public void showDownloadProgress() {
        // Progress only makes sense next to the play button, so when it is hidden the whole
        // download group is hidden and its margin removed instead.
        if (startView.getVisibility() != View.VISIBLE) {
            hideDownload();
            return;
        }

        setStartViewRightMargin(true);
        downloadStartView.setVisibility(View.GONE);
        downloadCancelView.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        // Each call restarts the ring from zero; callers update it afterwards through
        // getDownProgress.
        downloadProgress.setProgress(0);
        downloadProgress.setMax(0);
    }

    public ImageView getDownCancel() {
        return downloadCancelView;
    }

    public DonutProgress getDownProgress() {
        return downloadProgress;
    }

    public ImageView getDownStart() {
        return downloadStartView;
    }

    public ImageView getVideoCover() {
        return coverView;
    }

}
