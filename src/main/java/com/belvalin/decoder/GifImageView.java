/*
 * Shows a GIF's first frame as an ordinary bitmap and, once started, draws the decoded Movie frame
 * by frame, scaled into the view. onDraw falls back to the bitmap whenever running is false or
 * there is no usable Movie.
 */
package com.belvalin.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that plays an animated GIF given as bytes: setBytes decodes it and shows the first
 * frame, start runs the animation in a loop until the view leaves the window.
 */
@SuppressWarnings("deprecation")
public class GifImageView extends ImageView {

    private Movie movie;
    private long startTime;
    private boolean running;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBytes(byte[] bytes) {
        running = false;
        movie = null;
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // A Movie with no width or height is dropped, so start will refuse it; the bitmap below
        // still shows the first frame.
        Movie decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
            movie = decoded;
        }
        Bitmap firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (firstFrame != null) {
            setImageBitmap(firstFrame);
        }
    }

    public void start() {
        // A zero duration would make the modulo in onDraw divide by zero, so such a GIF stays a
        // still image.
        if (movie == null || movie.duration() <= 0) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        // Movie frames are drawn on a software layer; the invalidate call then starts the onDraw
        // loop.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running || movie == null) {
            super.onDraw(canvas);
            return;
        }
        // Elapsed time wraps around the duration to loop the animation: 2350 ms into a 1000 ms GIF
        // plays frame time 350.
        int time = (int) ((SystemClock.uptimeMillis() - startTime) % movie.duration());
        movie.setTime(time);
        // Fits the movie inside the view, keeping its aspect ratio, and centres it: a 100x100 GIF
        // in a 300x200 view scales by 2 and is moved 50 px to the right.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        float left = (getWidth() - movie.width() * scale) / 2f;
        float top = (getHeight() - movie.height() * scale) / 2f;
        int save = canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        // Asks for the next frame; the loop ends once stop or detaching clears running.
        postInvalidateOnAnimation();
    }
}
