/*
 * Sizes a TextureView so the video's aspect ratio fits inside the parent's constraints instead of
 * stretching. setVideoSize and setRotation request a layout only when the value changes. Until
 * both video dimensions are positive it falls back to default TextureView sizing. At exactly 90 or
 * 270 degrees the width and height specs are swapped before fitting.
 */
package com.belvalin.library.video.shortvideo;

import android.content.Context;
import android.view.TextureView;

public class ResizeTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(final int width, final int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;

        // Only these exact angles swap; -90 or 450 are measured unrotated.
        if (getRotation() == 90f || getRotation() == 270f) {
            width = heightMeasureSpec;
            height = widthMeasureSpec;
        } else {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        }

        // These defaults are the result when the video size is still unknown.
        int w = getDefaultSize(videoWidth, width);
        int h = getDefaultSize(videoHeight, height);

        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(width);
            int widthSpecSize = MeasureSpec.getSize(width);
            int heightSpecMode = MeasureSpec.getMode(height);
            int heightSpecSize = MeasureSpec.getSize(height);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Compares aspect ratios by cross-multiplying instead of dividing. Example:
                // 1920x1080 in exact 1000x1000 gives 1920000 > 1080000, so width 1000 and height
                // 1080 * 1000 / 1920 = 562.
                if (videoWidth * heightSpecSize < videoHeight * widthSpecSize) {
                    w = videoWidth * heightSpecSize / videoHeight;
                    h = heightSpecSize;
                } else if (videoWidth * heightSpecSize > videoHeight * widthSpecSize) {
                    w = widthSpecSize;
                    h = videoHeight * widthSpecSize / videoWidth;
                } else {
                    w = widthSpecSize;
                    h = heightSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Width is fixed and height follows the ratio; if an AT_MOST height is exceeded,
                // height is capped and width recomputed from it.
                h = videoHeight * widthSpecSize / videoWidth;

                if (heightSpecMode == MeasureSpec.AT_MOST && h > heightSpecSize) {
                    w = videoWidth * heightSpecSize / videoHeight;
                    h = heightSpecSize;
                } else {
                    w = widthSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Height is fixed and width follows the ratio, capped by an AT_MOST width with
                // height recomputed.
                w = videoWidth * heightSpecSize / videoHeight;

                if (widthSpecMode == MeasureSpec.AT_MOST && w > widthSpecSize) {
                    w = widthSpecSize;
                    h = videoHeight * widthSpecSize / videoWidth;
                } else {
                    h = heightSpecSize;
                }
            } else {
                // With neither side exact, start from the natural video size and shrink to fit the
                // height cap, then the width cap.
                w = videoWidth;
                h = videoHeight;

                if (heightSpecMode == MeasureSpec.AT_MOST && h > heightSpecSize) {
                    w = videoWidth * heightSpecSize / videoHeight;
                    h = heightSpecSize;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && w > widthSpecSize) {
                    w = widthSpecSize;
                    h = videoHeight * widthSpecSize / videoWidth;
                }
            }
        }

        // When rotated, w came from the parent's height spec, so the measured size matches the box
        // after rotation.
        setMeasuredDimension(w, h);
    }

    @Override
    public void setRotation(float rotation) {
        // Setting the same angle again skips the relayout.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}
