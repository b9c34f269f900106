/*
 * Tries a list of splash loaders in order until one loads. load starts the loader at index and, on
 * each failure, advances and retries with the same callback. The first success is passed on and
 * index returns to 0, so the next load starts again from the first loader. current remembers the
 * loader last started, and show and resume go to it, so the ad is rendered by the loader that
 * produced it.
 */
package com.belvalin.mvp.ui.splash.ads.loader.impl;

import android.view.ViewGroup;

import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoadCallback;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;

import java.util.List;

public final class ChainAdLoader implements SplashAdLoader {

    private int index = 0;
    private SplashAdLoader current;
    private boolean exhausted = false;

    final List<SplashAdLoader> loaders;

    public ChainAdLoader(List<SplashAdLoader> loaders) {
        this.loaders = loaders;
    }

    public SplashAdLoader getCurrent() {
        return current;
    }

    @Override
    public void show(ViewGroup container, Object data) {
        if (current != null) {
            current.show(container, data);
        }
    }

    @Override
    public void load(final SplashAdLoadCallback callback) {
        // With a null or empty list, nothing is started and the callback is never called.
        if (index >= 0 && loaders != null && index < loaders.size()) {
            exhausted = false;
            current = loaders.get(index);
            current.load(new SplashAdLoadCallback() {
                @Override
                public void onFailure() {
                    // Example with [A, B]: A fails, index becomes 1 and B loads; if B fails too,
                    // index reaches 2, the chain is marked exhausted and index resets to 0.
                    index++;
                    if (index < loaders.size()) {
                        // 加载下一个广告
                        load(callback);
                    } else {
                        // 失败
                        exhausted = true;
                        index = 0;
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                    index = 0;
                }
            });
        }
    }

    public boolean isExhausted() {
        return exhausted;
    }

    @Override
    public void release() {
        for (SplashAdLoader loader : loaders) {
            if (loader != null) {
                loader.release();
            }
        }

    }

    @Override
    public void resume() {
        if (current != null) {
            current.resume();
        }
    }
}
