/*
 * Captures a rectangle of a WebView, given in dp by the page's JSON, as a bitmap with optionally
 * rounded corners. It saves the bitmap to the promotion image cache under a timestamp key and
 * later returns it as a share Uri. shareCheckinImage starts a worker thread that posts the capture
 * to the main looper and blocks until it has run, then saves the bitmap and posts a BundleCommand
 * carrying the JSON. loadShareImageUri only finds the image after a save, because it looks the
 * file up by the key that save recorded in lastShotTime.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.belvalin.SdkCore;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.promotion.util.PromotionImageCache;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.share.ShareUris;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public final class CheckinShareImage {

    /**
     * Cache key shared by the save in shareCheckinImage and the lookup in loadShareImageUri. It
     * stays 0 until the first successful capture, and it is set before saving, so a failed save
     * leaves it naming a key the save never wrote.
     */
    private static long lastShotTime;

    /**
     * Draws a white rounded rectangle on a transparent ARGB_4444 canvas, then draws the source
     * with SRC_IN, so only source pixels inside that shape are kept and the corners become
     * transparent. corner is the radius in pixels, and the result is a new bitmap.
     */
    private static Bitmap roundCorners(Bitmap bitmap, float corner) {
        final Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(newBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return newBitmap;
    }

    /**
     * Returns null when nothing is stored under the current key, for example before any capture
     * has been saved.
     */
    public static Uri loadShareImageUri() {
        final File flauntImageFile = PromotionImageCache.getImageFile("my_promotion_pic", String.valueOf(lastShotTime));
        if (flauntImageFile.exists()) {
            Log.e("", "### get flaunt image file : " + flauntImageFile.getName());
            return ShareUris.getShareUri(SdkCore.getAppContext(), flauntImageFile, null);
        }
        return null;
    }

    /**
     * Reads x, y, w, h and r in dp from "image_coordinate". Capture runs on the main thread; save
     * and event posting run off it, and failure toasts are posted back to it.
     */
    public static void shareCheckinImage(WebView webView, final JSONObject json) {
        if (webView == null) {
            return;
        }
        final JSONObject imageCoordinate = json.optJSONObject("image_coordinate");
        final float x = (float) imageCoordinate.optDouble("x");
        final float y = (float) imageCoordinate.optDouble("y");
        final float w = (float) imageCoordinate.optDouble("w");
        final float h = (float) imageCoordinate.optDouble("h");
        final float r = (float) imageCoordinate.optDouble("r");
        // Only a weak reference reaches the worker thread. If the WebView is gone by then,
        // captureRegion gets null and the run ends in showFailure.
        final WeakReference<WebView> webViewRef = new WeakReference<>(webView);
        Thread loadThread = new Thread() {

            // Toasts must be shown on the main thread, so the worker posts the failure message
            // there.
            private void showFailure() {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(BelvaLinApp.getInstance(), R.string.failed);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    final WebView wv = webViewRef.get();
                    // The WebView must be drawn on the main thread, so the capture is wrapped in a
                    // FutureTask and posted there, and get() blocks the worker until it has run.
                    // An exception inside captureRegion is rethrown by get() and reaches the catch
                    // below.
                    final FutureTask<Bitmap> capture = new FutureTask<>(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            return captureRegion(wv, x, y, w, h, r);
                        }
                    });
                    new Handler(Looper.getMainLooper()).post(capture);
                    Bitmap bitmap = capture.get();
                    if (bitmap == null) {
                        showFailure();
                        return;
                    }
                    lastShotTime = System.currentTimeMillis();
                    final boolean saveSuccess = PromotionImageCache
                            .saveImage("my_promotion_pic", String.valueOf(lastShotTime), bitmap);
                    if (saveSuccess) {
                        // PromotionFragment shares the saved file when it receives a BundleCommand
                        // of type 8.
                        EventBus.getDefault().post(BundleCommand.withData(json.toString()));
                    } else {
                        showFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailure();
                }
            }
        };
        loadThread.setPriority(Thread.MAX_PRIORITY);
        loadThread.start();
    }

    /**
     * Converts each dp value to pixels and crops that rectangle out of the WebView's drawing
     * cache, then destroys the cache. Corners are rounded only when r is above 0.0001, so r = 0
     * keeps square corners. A missing WebView or a width or height of zero or less gives null, and
     * a rectangle reaching past the cache makes Bitmap.createBitmap throw.
     */
    private static Bitmap captureRegion(WebView webView, float x, float y, float width, float height, float r) {
        if (webView != null && !(width <= 0.0f) && !(height <= 0.0f)) {
            webView.buildDrawingCache();
            final Bitmap bitmap = webView.getDrawingCache();
            final BelvaLinApp context = BelvaLinApp.getInstance();
            Bitmap region = Bitmap.createBitmap(bitmap, DeviceInfo.dpToPx(context, x), DeviceInfo.dpToPx(context, y),
                    DeviceInfo.dpToPx(context, width), DeviceInfo.dpToPx(context, height));
            webView.destroyDrawingCache();
            if (!(r <= 0.0001f)) {
                final float radius = DeviceInfo.dpToPx(context, r);
                region = roundCorners(region, radius);
            }
            return region;
        }
        return null;
    }


}
