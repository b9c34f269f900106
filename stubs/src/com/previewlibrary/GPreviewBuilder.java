/*
 * Shows one image in a full-screen Dialog's PhotoView, first with any sticky PreviewImageEvent
 * bitmap, then through the registered loader, growing from the thumbnail bounds to full size in
 * 250 ms.
 */
package com.previewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.previewlibrary.enitity.ImageViewInfo;
import com.previewlibrary.enitity.PreviewImageEvent;
import com.previewlibrary.loader.IZoomMediaLoader;

import de.greenrobot.event.EventBus;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Stand-in for the image-preview library's launcher: a full-screen, pinch-zoomable preview of one
 * image that grows out of the thumbnail's bounds; a tap closes it.
 */
public class GPreviewBuilder {

    /**
     * Page indicator style.
     */
    public enum IndicatorType {
        Dot, Number
    }

    private final Context context;
    private ImageViewInfo info;
    private boolean fullScreen;
    private IndicatorType indicator = IndicatorType.Dot;

    private GPreviewBuilder(Context context) {
        this.context = context;
    }

    public static GPreviewBuilder from(Context context) {
        return new GPreviewBuilder(context);
    }

    public GPreviewBuilder setSingleData(ImageViewInfo info) {
        this.info = info;
        return this;
    }

    /**
     * @param fullScreen hide the status bar while the preview shows
     */
    public GPreviewBuilder setFullscreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * The indicator is stored but never read in this stub, which shows one image without paging,
     * unlike the library's paged preview.
     */
    public GPreviewBuilder setType(IndicatorType indicator) {
        this.indicator = indicator;
        return this;
    }

    /**
     * Opens the preview.
     */
    public void start() {
        if (info == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final PhotoView photoView = new PhotoView(context);
        photoView.setBackgroundColor(Color.BLACK);
        PreviewImageEvent ready = EventBus.getDefault().removeStickyEvent(PreviewImageEvent.class);
        if (ready != null && ready.bitmap != null) {
            photoView.setImageBitmap(ready.bitmap);
        }
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().loader();
        if (loader != null) {
            loader.displayImage(photoView, info.getUrl());
        }
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullScreen && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.show();
        growFrom(photoView, info.getBounds());
    }

    private void growFrom(View view, Rect bounds) {
        if (bounds == null || bounds.isEmpty()) {
            return;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(bounds.width() / (float) width);
        view.setScaleY(bounds.height() / (float) height);
        view.setTranslationX(bounds.left);
        view.setTranslationY(bounds.top);
        view.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).start();
    }
}
