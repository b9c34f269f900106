/*
 * Backs the settings screen. It measures and clears on-disk caches on background AsyncTasks, shows
 * the share and clear-cache dialogs, and opens a server host dialog after a burst of taps on a
 * given view. The two tasks are static nested classes holding only weak references, so a running
 * task does not keep the activity alive. Cache results return through SettingView.showCacheSize
 * after a check for a live view. The tap fields are shared by the click listener, the delayed
 * reset and the dialog's dismiss listener, all of which run on the main thread.
 */
package com.belvalin.mvp.ui.setting.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.belvalin.SdkCore;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.ChangeServerHostDialog;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.setting.view.SettingView;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.storage.FileUtils;
import com.dalriro.cache.VideoCacheManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class SettingPresenter extends BasePresenter<SettingView>{

    /**
     * windowStartTime marks the first tap of a burst, lastTapTime the latest tap, and tapCount the
     * taps since the last reset.
     */
    private long windowStartTime = 0;
    private long lastTapTime = 0;
    private int tapCount = 0;

    /**
     * Returns 2 in night mode and 3 otherwise; the value is passed to AlertDialog.Builder as its
     * theme.
     */
    private int getAlertDialogTheme() {
        if ( AppSettings.getInstance().isNightMode()) {
            return 2;
        }else{
            return 3;
        }
    }

    private void resetTapCountAfterDelay(final View target) {
        // 17 s is longer than the 15 s tap window, so a burst that ran past the window still gets
        // cleared and counting can start over.
        final int delay = 17 * 1000;
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                tapCount = 0;
            }
        }, delay);
    }

    private boolean isWithinTapWindow() {
        final int window = 15 * 1000;
        // Compares the latest tap with the first tap of the burst; taps exactly 15000 ms apart
        // still count.
        return (this.lastTapTime - this.windowStartTime) <= window;
    }

    private void showDebugDialog() {
        ChangeServerHostDialog hostChangeDialog = new ChangeServerHostDialog(getContext());
        hostChangeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Also reset on dismiss, so the next burst starts from zero however the dialog
                // closes.
                tapCount = 0;
            }
        });
        hostChangeDialog.show();
    }

    public void calculateCacheMB() {
        // The anonymous subclass adds onPostExecute to deliver the size; running on the thread
        // pool keeps it from queuing behind other serial AsyncTasks.
        new CacheSizeTask(getContext()) {

            protected void onCacheSizeReady(final Float mb) {
                if (getView() != null) {
                    getView().showCacheSize(mb);
                }
            }

            @Override
            protected void onPostExecute(Float o) {
                onCacheSizeReady(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void installTapWatcher(final View tapView) {
        tapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap of a burst records its start time and schedules the 17 s reset.
                if (tapCount == 0) {
                    windowStartTime = System.currentTimeMillis();
                    resetTapCountAfterDelay(tapView);
                }

                // One tap is enough when SdkCore.enabled is true, five otherwise.
                final int times = SdkCore.enabled ? 1 : 5;

                lastTapTime = System.currentTimeMillis();

                // With five taps needed, taps at 0, 2, 4, 6 and 8 s open the dialog. If the fifth
                // lands at 16 s the window check fails, tapCount moves past 5 and cannot match
                // again until the delayed reset zeroes it.
                if (++tapCount == times && isWithinTapWindow()) {
                    showDebugDialog();
                    tapCount = 0;
                }
            }
        });
    }

    public void shareThisApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TITLE, "DailyReader");
        intent.putExtra(Intent.EXTRA_SUBJECT, "DailyReader");
        // The share text is the localized tips string followed by the app link.
        intent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.share_app_tips) + " http://www.reader.example/app");

        SystemShareDialog shareDialog = new SystemShareDialog(getContext());
        shareDialog.setShareIntent(intent);
        shareDialog.show();
    }

    public void showClearCacheConfirmDialog() {
        new AlertDialog.Builder(getContext(), getAlertDialogTheme())
                .setMessage(R.string.clear_cache_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after OK; Cancel has no listener and just closes the dialog.
                        new ClearCacheTask(getContext(), getView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).show();
    }

    /**
     * Deletes each cache location, then tells the view the size is zero without measuring again.
     */
    static class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        WeakReference<SettingView> presenterRef;
        WeakReference<Context> contextRef;

        public ClearCacheTask(Context context, SettingView viewInterface) {
            contextRef = new WeakReference<>(context);
            presenterRef = new WeakReference<>(viewInterface);
        }

        protected Void doClearCache(Void... params) {
            Context context = contextRef.get();
            // If the context has been collected nothing is deleted, though onPostExecute still
            // reports zero to a live view.
            if ( context == null ) {
                return null;
            }
            FileUtils.deleteDir(context.getCacheDir());
            // The image loader's disk cache is cleared through its own API rather than by deleting
            // its directory.
            ImageLoader.getInstance().getDiskCache().clear();
            FileUtils.deleteDir(VideoCacheManager.getInstance(context.getApplicationContext()).getCacheDir());
            FileUtils.deleteDir(new File(context.getCacheDir(), "volley"));
            FileUtils.deleteDir(new File(StorageUtils.getCacheDirectory(context), "media"));
            return null;
        }

        protected void onCacheCleared(Void result) {
            if (presenterRef.get() != null) {
                presenterRef.get().showCacheSize(0f);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return this.doClearCache(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            this.onCacheCleared(result);
        }
    }

    /**
     * Sums the app cache, image disk cache, volley and video cache directories, each counted once
     * (a directory inside the app cache is already in its size), then converts the total to MB
     * rounded to two decimals.
     */
    static class CacheSizeTask extends AsyncTask<Void, Void, Float> {

        WeakReference<Context> contextRef;

        public CacheSizeTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * The volley folder sits directly inside the app cache dir, so unless resolving paths
         * fails this returns 0 and the folder is not counted twice.
         */
        private long getVolleyCacheSize(Context context) {
            return sizeOutside(new File(context.getCacheDir(), "volley"), context.getCacheDir());
        }

        /**
         * The size of dir, or 0 when dir lies inside cacheDir, whose size already counts it.
         */
        private static long sizeOutside(File dir, File cacheDir) {
            if (dir == null) {
                return 0;
            }
            try {
                // A trailing separator on both paths keeps a sibling such as cache2 from matching
                // the prefix cache.
                String path = dir.getCanonicalPath() + File.separator;
                if (path.startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FileUtils.getDirSize(dir);
        }

        protected Float computeCacheSize(Void... params) {
            Context context = contextRef.get();
            // A collected context yields 0 MB.
            if ( context == null ) {
                return 0f;
            }
            File imgCache = ImageLoader.getInstance().getDiskCache().getDirectory();
            long imgCacheSize = sizeOutside(imgCache, context.getCacheDir());
            long appSize = FileUtils.getDirSize(context.getCacheDir());
            long volleyCacheSize = this.getVolleyCacheSize(context);
            long videoCacheSize = sizeOutside(VideoCacheManager.getInstance(context.getApplicationContext()).getCacheDir(), context.getCacheDir());
            DebugLog.logError("", "#### cache size : " + (long) (appSize + imgCacheSize + volleyCacheSize + videoCacheSize));
            // Bytes become MB by dividing by 1024 twice: 3145728 + 1048576 bytes give 4.0.
            float mb = (float) ((appSize + imgCacheSize + volleyCacheSize + +videoCacheSize) / 1024.0 / 1024.0);
            try {
                // Rounds to two decimals through text, e.g. 1.23456 becomes "1.23"; if parsing
                // fails, the unrounded value is returned.
                String format = String.format(Locale.US, "%.2f", mb);
                if (format.contains(",")) {
                    format = format.replace(",", ".");
                }
                mb = Float.valueOf(format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mb;
        }

        @Override
        protected Float doInBackground(Void... params) {
            return computeCacheSize(params);
        }

    }
}
