/*
 * Plays a card's short video in place, muted, on a TextureView and keeps the card's cover and
 * spinner in step with it. A start first needs the file: play either opens a player on a file
 * already fetched or starts one VideoDownloadTask, whose result opens the player if playback is
 * still wanted. Opening also waits for the texture's surface, so the player is made in openPlayer
 * or in onSurfaceTextureAvailable, whichever comes second. The wanted flag links these
 * asynchronous steps: stopPlay clears it, and the download and surface callbacks and onPrepared
 * each check it before starting playback.
 */
package com.dalriro;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.res.R;
import com.dalriro.download.VideoDownloadTask;

import java.io.File;

/**
 * Plays a GIF card's short mp4 in place, muted, over the card's cover. The file is fetched once
 * through VideoDownloadTask into the "gif" video cache, then played with a MediaPlayer on the
 * container's texture_view; the cover (id cover) shows until playback starts and the spinner (id
 * loading) while the file downloads. Funny-feed clips loop; others stop on the cover.
 */
public class GifVideoPlayer implements TextureView.SurfaceTextureListener {

    /**
     * What the card is told while the player works.
     */
    public interface Callback {
        void onGifDownloaded(File file);

        void onPlaying(boolean autoPlay);

        /**
         * @return true when the card handled the tap itself, so playback does not start
         */
        boolean onCoverClick();

        /**
         * Called only for a tap that will start playback, just before play(false).
         */
        void onStart();

        /**
         * Called only when a download begins, not when the file is already fetched.
         */
        void onLoading(boolean autoPlay);
    }

    private static final String TAG = "GifVideoPlayer";

    private final Context context;
    public ImageView coverImage;
    private final TextureView textureView;
    private final View loadingView;
    private Callback callback;
    private String url = "";
    private boolean looping;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private File videoFile;
    private VideoDownloadTask downloadTask;
    private boolean autoPlay;
    /**
     * Whether playback is still wanted; each asynchronous step checks it before starting, and
     * pause leaves it set.
     */
    private boolean wanted;
    /**
     * Set once prepareAsync finishes; pause, resume and isPlaying touch the player only while it
     * is true.
     */
    private boolean prepared;

    public GifVideoPlayer(Context context, View playerContainer) {
        this.context = context;
        coverImage = (ImageView) playerContainer.findViewById(R.id.cover);
        textureView = (TextureView) playerContainer.findViewById(R.id.texture_view);
        loadingView = playerContainer.findViewById(R.id.loading);
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        }
        if (coverImage != null) {
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap first goes to the card; if the card does not take it, a playing clip
                    // pauses and anything else starts a user, not automatic, play.
                    if (callback != null && callback.onCoverClick()) {
                        return;
                    }
                    if (isPlaying()) {
                        pause();
                        return;
                    }
                    if (callback != null) {
                        callback.onStart();
                    }
                    play(false);
                }
            });
        }
    }

    /**
     * A new source stops what was playing; the file is looked up again on the next start.
     */
    public void setSource(String url, boolean funny) {
        // A changed source drops the player, any download and the fetched file, so the next start
        // fetches again; the same url keeps them.
        if (!TextUtils.equals(this.url, url)) {
            stopPlay();
            videoFile = null;
        }
        this.url = url == null ? "" : url;
        this.looping = funny;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts playback on its own, as when the card becomes the active one.
     */
    public void startPlay() {
        play(true);
    }

    public void stopPlay() {
        wanted = false;
        // cancel(true) keeps the task's result from reaching onPostExecute, and nulling the field
        // makes any late callback ignore itself.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        releasePlayer();
        showLoading(false);
        showCover(true);
    }

    public void resume() {
        // Only acts on a prepared, paused player; an unprepared one is started by onPrepared
        // instead, since wanted stays set.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            wanted = true;
            mediaPlayer.start();
            showCover(false);
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        stopPlay();
    }

    private boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void play(boolean auto) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        autoPlay = auto;
        wanted = true;
        if (videoFile != null && videoFile.exists()) {
            openPlayer();
            return;
        }
        // While a download runs, a second start only updates autoPlay and wanted, which the
        // running task reads when it ends.
        if (downloadTask != null) {
            return;
        }
        showLoading(true);
        if (callback != null) {
            callback.onLoading(auto);
        }
        // The url at start is captured so a result for an older source can be told apart from the
        // current one.
        final String source = url;
        downloadTask = new VideoDownloadTask(context, source) {
            @Override
            protected void onPostExecute(Object result) {
                // A task that is no longer the current one, after stopPlay or a source change,
                // drops its result.
                if (downloadTask != this) {
                    return;
                }
                downloadTask = null;
                showLoading(false);
                // Any result but a File, or a file for a url no longer set, counts as a failed
                // download and nothing plays.
                if (!(result instanceof File) || !TextUtils.equals(source, url)) {
                    Log.e(TAG, "gif download failed : " + source);
                    return;
                }
                videoFile = (File) result;
                if (callback != null) {
                    callback.onGifDownloaded(videoFile);
                }
                // A stop during the download clears wanted, so the file is kept but not played.
                if (wanted) {
                    openPlayer();
                }
            }
        };
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void openPlayer() {
        // A tap after a pause reaches here with the player still there, so it is resumed rather
        // than made again.
        if (mediaPlayer != null) {
            resume();
            return;
        }
        if (surface == null) {
            // playback starts in onSurfaceTextureAvailable
            return;
        }
        try {
            prepared = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (!wanted) {
                        return;
                    }
                    mp.start();
                    showCover(false);
                    if (callback != null) {
                        callback.onPlaying(autoPlay);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A non-looping clip ends in stopPlay, which frees the player and shows the
                    // cover but keeps the file, so a tap replays it without a download.
                    if (!looping) {
                        stopPlay();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "gif playback error " + what + "/" + extra);
                    stopPlay();
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // onCompletion.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + videoFile, e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void showCover(boolean show) {
        if (coverImage != null) {
            coverImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // Completes a start that found no surface in openPlayer: the file must already be fetched
        // and playback still wanted.
        if (wanted && videoFile != null) {
            openPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player must not outlive its surface; wanted is left set, so when the texture comes
        // back onSurfaceTextureAvailable opens a new player from the clip's start.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        showCover(true);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
