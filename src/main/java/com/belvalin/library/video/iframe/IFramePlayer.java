/*
 * Hosts a YouTube player page in a WebView and connects the two in both directions. initialize
 * registers the Bridge, then loads the page read from htmlRes with baseUrl as its origin. Commands
 * such as loadVideo become javascript: URLs run on the main thread. Each Bridge call from the page
 * is posted to the main thread and passed through dispatch to every registered listener. destroy
 * drops the listeners, the pending posts and the bridge before destroying the WebView itself.
 */
package com.belvalin.library.video.iframe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays YouTube videos in a WebView through the iframe API page in a raw resource. Commands become
 * calls of the page's functions (loadVideo, playVideo, pauseVideo, stopVideo, seekTo); the page
 * reports back through the "IFrameBridge" JavaScript object, and each report reaches every
 * listener on the main thread.
 */
public class IFramePlayer extends AdvanceWebView {

    private static final String TAG = "IFramePlayer";
    private final String baseUrl;
    private final int htmlRes;
    /**
     * A copy-on-write set holds each listener once, and listeners added or removed during a
     * dispatch do not disturb the loop already in progress.
     */
    private final Set<IFramePlayerListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IFramePlayer(Context context, String baseUrl, int htmlRes) {
        super(context);
        this.baseUrl = baseUrl;
        this.htmlRes = htmlRes;
    }

    public boolean addListener(IFramePlayerListener listener) {
        // Returns false for null or for a listener that is already present.
        return listener != null && listeners.add(listener);
    }

    /**
     * Loads the player page; listener.onReady follows once the iframe API has built the player.
     */
    public void initialize(IFramePlayerListener listener) {
        // The listener and bridge are set before loading, because an object added with
        // addJavascriptInterface is only visible to pages loaded afterwards, and the page's first
        // report may come right away.
        addListener(listener);
        addJavascriptInterface(new Bridge(), "IFrameBridge");
        loadDataWithBaseURL(baseUrl, readPage(), "text/html", "utf-8", null);
    }

    /**
     * Reads the whole raw resource as UTF-8; on any failure it logs and returns an empty page,
     * which then sends no reports.
     */
    private String readPage() {
        InputStream in = null;
        try {
            in = getResources().openRawResource(htmlRes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "cannot read the player page", e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * WebView calls belong on the main thread, so each script is posted there; the handler's queue
     * keeps commands in the order they were called.
     */
    private void run(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:" + script);
            }
        });
    }

    public void loadVideo(String videoId, int startSeconds) {
        // Single quotes are removed so the id cannot end the JavaScript string early, and
        // Locale.US keeps the number in ASCII digits: ("abc", 30) runs loadVideo('abc', 30).
        // videoId must not be null.
        run(String.format(Locale.US, "loadVideo('%s', %d)", videoId.replace("'", ""), startSeconds));
    }

    public void play() {
        run("playVideo()");
    }

    public void pause() {
        run("pauseVideo()");
    }

    public void stop() {
        run("stopVideo()");
    }

    public void seekTo(int seconds) {
        run(String.format(Locale.US, "seekTo(%d)", seconds));
    }

    @Override
    public void destroy() {
        // Listeners and queued posts are cleared first, so no pending report or script reaches the
        // destroyed view.
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
        removeJavascriptInterface("IFrameBridge");
        super.destroy();
    }

    /**
     * Wraps one listener callback, so every bridge method can share dispatch.
     */
    private interface Call {
        void on(IFramePlayerListener listener);
    }

    /**
     * Each report is posted once, then loops over the listeners on the main thread in the order
     * they were added.
     */
    private void dispatch(final Call call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IFramePlayerListener listener : listeners) {
                    call.on(listener);
                }
            }
        });
    }

    /**
     * The page sends numbers as text; text that is null or cannot be parsed becomes 0, so "12.5"
     * gives 12.5 and "abc" gives 0.
     */
    private static float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * The methods the page calls. They run on a WebView thread, so each is handed to the main
     * thread.
     */
    public final class Bridge {

        @JavascriptInterface
        public void sendReady() {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onReady();
                }
            });
        }

        @JavascriptInterface
        public void sendApiChange() {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onApiChange();
                }
            });
        }

        /**
         * The player's state code is passed on unchanged.
         */
        @JavascriptInterface
        public void sendStateChange(final int state) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onStateChange(state);
                }
            });
        }

        @JavascriptInterface
        public void sendCurrentSecond(final String seconds) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onCurrentSecond(parse(seconds));
                }
            });
        }

        @JavascriptInterface
        public void sendDuration(final String seconds) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onDuration(parse(seconds));
                }
            });
        }

        /**
         * The float is widened to the double that onLoadedFraction takes.
         */
        @JavascriptInterface
        public void sendLoadedFraction(final String fraction) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onLoadedFraction(parse(fraction));
                }
            });
        }

        @JavascriptInterface
        public void sendVideoId(final String videoId) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onVideoId(videoId);
                }
            });
        }

        @JavascriptInterface
        public void sendVideoLoaded(final String videoId) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onVideoLoaded(videoId);
                }
            });
        }

        @JavascriptInterface
        public void sendPlaybackQuality(final int quality) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onPlaybackQuality(quality);
                }
            });
        }

        @JavascriptInterface
        public void sendPlaybackRateChange(final String rate) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onPlaybackRateChange(rate);
                }
            });
        }

        /**
         * The error code reaches listeners unchanged; nothing here retries or changes state.
         */
        @JavascriptInterface
        public void sendError(final int error) {
            dispatch(new Call() {
                public void on(IFramePlayerListener l) {
                    l.onError(error);
                }
            });
        }
    }
}
