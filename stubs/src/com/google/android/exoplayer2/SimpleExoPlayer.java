/*
 * Unlike ExoPlayer, nothing is decoded or rendered and the load control is ignored: readiness
 * follows the bytes read or the MP4 header, and the position follows the wall clock rather than
 * rendered media.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the ExoPlayer media player, its 2.5 API (the library is not served here). It
 * decodes and draws nothing: it reads the media source's bytes on a loader thread (so they pass
 * through the data sources and caches, and load errors surface), takes the duration and the video
 * size from the MP4 header, and reports states and callbacks as the player does: buffering (2)
 * after prepare, ready (3) once the header or the first 256 KB have arrived, ended (4) when the
 * playback clock reaches the duration, idle (1) after stop; errors as ExoPlaybackException with
 * the load error as cause. Listener calls run on the main thread.
 */
public class SimpleExoPlayer implements Player {

    /**
     * Video output events: the size of the video, and the first frame shown.
     */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final long TIME_UNSET = -9223372036854775807L;
    /**
     * A fixed byte count stands in for ExoPlayer's buffer durations from DefaultLoadControl, whose
     * values the constructor drops.
     */
    private static final long READY_BYTES = 256 * 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private TextureView textureView;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long clockStart;
    private int generation;
    private volatile boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_READY || !playWhenReady) {
                return;
            }
            if (durationMs != TIME_UNSET && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                setState(STATE_ENDED);
                return;
            }
            handler.postDelayed(this, 100);
        }
    };

    SimpleExoPlayer(DefaultLoadControl loadControl) {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void addListener(Player.EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The view is only kept; unlike ExoPlayer, no frames are ever drawn to it.
     */
    public void setVideoTextureView(TextureView view) {
        textureView = view;
    }

    /**
     * @return the playback state
     */
    public int getPlaybackState() {
        return state;
    }

    /**
     * Seeks to positionMs.
     */
    public void seekTo(long position) {
        // Unlike ExoPlayer, which goes to buffering after a seek, the state stays ready here, a
        // seek out of ended returns straight to ready, and the loader is not restarted.
        positionMs = Math.max(0, durationMs != TIME_UNSET ? Math.min(position, durationMs) : position);
        clockStart = SystemClock.elapsedRealtime();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (state == STATE_ENDED && (durationMs == TIME_UNSET || positionMs < durationMs)) {
            setState(STATE_READY);
        }
        restartTick();
    }

    /**
     * Prepares the media source: loading starts and the player buffers.
     */
    public void prepare(final MediaSource source) {
        stopLoading();
        final int loadGeneration = ++generation;
        cancelled = false;
        durationMs = TIME_UNSET;
        positionMs = 0;
        setState(STATE_BUFFERING);
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(new Timeline(TIME_UNSET, false), null);
            listener.onLoadingChanged(true);
        }
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                load(source, loadGeneration);
            }
        }, "exo-loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        playWhenReady = play;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        restartTick();
    }

    /**
     * Stops playback and loading; the player goes idle.
     */
    public void stop() {
        stopLoading();
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    /**
     * Releases the player; no more callbacks follow.
     */
    public void release() {
        stopLoading();
        listeners.clear();
        videoListener = null;
        textureView = null;
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    /**
     * @return the duration in ms, or the unset time while it is unknown
     */
    public long getDuration() {
        return durationMs;
    }

    /**
     * @return the playback position in ms
     */
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            // The position advances with elapsed real time while ready and playing, not with
            // rendered samples as in ExoPlayer.
            position += SystemClock.elapsedRealtime() - clockStart;
        }
        return durationMs != TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    private void stopLoading() {
        cancelled = true;
        generation++;
        handler.removeCallbacks(tick);
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        if (newState == STATE_READY) {
            clockStart = SystemClock.elapsedRealtime();
        }
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        restartTick();
    }

    private void restartTick() {
        handler.removeCallbacks(tick);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(tick, 100);
        }
    }

    private void post(final int loadGeneration, final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration == generation) {
                    action.run();
                }
            }
        });
    }

    private void load(MediaSource source, final int loadGeneration) {
        final Mp4Header header = new Mp4Header();
        final boolean[] readyPosted = {false};
        final boolean[] headerPosted = {false};
        final long[] loadedBytes = {0};
        try {
            source.load(new MediaSource.Progress() {
                @Override
                public boolean onData(byte[] data, int length, long loaded, long total) {
                    if (cancelled || loadGeneration != generation) {
                        return false;
                    }
                    loadedBytes[0] = loaded;
                    header.feed(data, length);
                    if (!readyPosted[0] && (header.done || loaded >= READY_BYTES)) {
                        readyPosted[0] = true;
                        headerPosted[0] = header.done;
                        postReady(loadGeneration, header);
                    } else if (readyPosted[0] && header.done && !headerPosted[0]) {
                        headerPosted[0] = true;
                        postHeader(loadGeneration, header);
                    }
                    return true;
                }
            });
            if (cancelled || loadGeneration != generation) {
                return;
            }
            if (loadedBytes[0] == 0) {
                throw new IOException("no media data");
            }
            if (!readyPosted[0]) {
                postReady(loadGeneration, header);
            }
            post(loadGeneration, new Runnable() {
                @Override
                public void run() {
                    for (Player.EventListener listener : listeners) {
                        listener.onLoadingChanged(false);
                    }
                }
            });
        } catch (final IOException error) {
            post(loadGeneration, new Runnable() {
                @Override
                public void run() {
                    positionMs = getCurrentPosition();
                    state = STATE_IDLE;
                    handler.removeCallbacks(tick);
                    ExoPlaybackException failure = new ExoPlaybackException(error);
                    for (Player.EventListener listener : listeners) {
                        listener.onLoadingChanged(false);
                        listener.onPlayerError(failure);
                    }
                }
            });
        }
    }

    private void postHeader(int loadGeneration, final Mp4Header header) {
        post(loadGeneration, new Runnable() {
            @Override
            public void run() {
                applyHeader(header);
            }
        });
    }

    private void applyHeader(Mp4Header header) {
        if (header.durationMs > 0 && durationMs != header.durationMs) {
            durationMs = header.durationMs;
            for (Player.EventListener listener : listeners) {
                listener.onTimelineChanged(new Timeline(durationMs, true), null);
            }
        }
        if (header.width > 0 && videoListener != null) {
            // Rotation 0 and pixel ratio 1 are fixed here, where ExoPlayer passes the values of
            // the video format.
            videoListener.onVideoSizeChanged(header.width, header.height, 0, 1f);
        }
    }

    private void postReady(int loadGeneration, final Mp4Header header) {
        post(loadGeneration, new Runnable() {
            @Override
            public void run() {
                applyHeader(header);
                for (Player.EventListener listener : listeners) {
                    // The track groups and selections are always empty, where ExoPlayer reports
                    // the media's tracks.
                    listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                }
                setState(STATE_READY);
                // This fires on reaching ready although no frame has been rendered, unlike
                // ExoPlayer.
                if (videoListener != null) {
                    videoListener.onRenderedFirstFrame();
                }
            }
        });
    }

    /**
     * Reads the duration (mvhd) and the first video track's size (tkhd) from an MP4 stream as it
     * arrives; done once the moov box has been read.
     */
    private static final class Mp4Header {
        volatile boolean done;
        volatile long durationMs = -1;
        volatile int width;
        volatile int height;
        private final byte[] box = new byte[16];
        private int boxFill;
        private long skip;
        private ByteArrayOutputStream moov;
        private long moovLeft;

        void feed(byte[] data, int length) {
            int i = 0;
            while (i < length && !done) {
                if (skip > 0) {
                    int n = (int) Math.min(skip, length - i);
                    skip -= n;
                    i += n;
                } else if (moov != null) {
                    int n = (int) Math.min(moovLeft, length - i);
                    moov.write(data, i, n);
                    moovLeft -= n;
                    i += n;
                    if (moovLeft == 0) {
                        parseMoov(moov.toByteArray());
                        moov = null;
                        done = true;
                    }
                } else {
                    int need = boxFill < 8 ? 8 : 16;
                    int n = Math.min(need - boxFill, length - i);
                    System.arraycopy(data, i, box, boxFill, n);
                    boxFill += n;
                    i += n;
                    if (boxFill < 8) {
                        continue;
                    }
                    long size = u32(box, 0);
                    if (size == 1 && boxFill < 16) {
                        continue;
                    }
                    int headerLength = size == 1 ? 16 : 8;
                    if (size == 1) {
                        size = (u32(box, 8) << 32) | u32(box, 12);
                    }
                    String type = new String(box, 4, 4);
                    boxFill = 0;
                    if (size != 0 && size < headerLength) {
                        done = true;
                    } else if ("moov".equals(type) && size != 0 && size - headerLength <= 16L * 1024 * 1024) {
                        moov = new ByteArrayOutputStream();
                        moovLeft = size - headerLength;
                        if (moovLeft == 0) {
                            done = true;
                        }
                    } else if (size == 0) {
                        done = true;
                    } else {
                        skip = size - headerLength;
                    }
                }
            }
        }

        private void parseMoov(byte[] b) {
            walk(b, 0, b.length);
        }

        private void walk(byte[] b, int from, int to) {
            int pos = from;
            while (pos + 8 <= to) {
                long size = u32(b, pos);
                String type = new String(b, pos + 4, 4);
                if (size < 8 || pos + size > to) {
                    return;
                }
                int body = pos + 8;
                if ("mvhd".equals(type)) {
                    int version = b[body] & 0xff;
                    long timescale = version == 1 ? u32(b, body + 20) : u32(b, body + 12);
                    long duration = version == 1 ? (u32(b, body + 24) << 32) | u32(b, body + 28) : u32(b, body + 16);
                    if (timescale > 0) {
                        durationMs = duration * 1000 / timescale;
                    }
                } else if ("tkhd".equals(type) && width == 0) {
                    int version = b[body] & 0xff;
                    int sizeOffset = body + 4 + (version == 1 ? 84 : 72);
                    if (sizeOffset + 8 <= pos + size) {
                        width = (int) (u32(b, sizeOffset) >> 16);
                        height = (int) (u32(b, sizeOffset + 4) >> 16);
                    }
                } else if ("trak".equals(type)) {
                    walk(b, body, (int) (pos + size));
                }
                pos += (int) size;
            }
        }

        private static long u32(byte[] b, int offset) {
            return ((long) (b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
                    | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
        }
    }
}
