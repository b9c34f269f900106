/*
 * Shows a shower of falling images over the layout. celebrate starts asynchronous ImageLoader
 * loads that fill a shared bitmap list, then posts 15 runnables on the main looper, 200 ms apart.
 * Each runnable builds an ImageView from a random loaded bitmap with random scale-independent tilt
 * and start position, runs a very short drop animation, and that animation's end starts a 4.5 to 5
 * second fall below the screen to a random X. When the fall ends the view is removed. Runnables
 * firing before any bitmap has loaded add nothing, and detaching cancels the pending ones.
 */
package com.belvalin.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 模拟掉落效果
 */
public class FallCelebrateLayout extends RelativeLayout {
    private int screenWidth, screenHeight;
    /**
     * 200 dp in px; bounds the random start Y, sets the drop distance, and adds to the screen
     * height for the fall target.
     */
    private int fallRange;
    private float density;
    private int itemMargin;
    private Random random = new Random();
    /**
     * Widest bitmap loaded so far, used to narrow the horizontal end range so images stay on
     * screen.
     */
    private int maxBitmapWidth = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<String> imageUrls = new ArrayList<String>();
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public FallCelebrateLayout(Context context) {
        super(context);

        initDimensions();
    }

    public FallCelebrateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public FallCelebrateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    /**
     * Returns a value in [0, range); a non-positive range falls back to the screen width, since
     * nextInt rejects bounds below 1.
     */
    private int randomXPosition(int range) {
        if (range <= 0) range = screenWidth;
        return random.nextInt(range);
    }

    private void initDimensions() {
        screenWidth = DeviceInfo.getScreenWidth(BelvaLinApp.getInstance());
        screenHeight = DeviceInfo.getScreenHeight(BelvaLinApp.getInstance());
        fallRange = DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 200);
        density = DeviceInfo.getDensity(BelvaLinApp.getInstance());
        itemMargin = DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 20);
    }

    private void randomizeRotation(ImageView fallImage) {
        boolean shouldRotate = random.nextBoolean();
        boolean shouldInvert = random.nextBoolean();
        if (shouldRotate) {
            // Tilts by 13 degrees either way; about half of the images stay upright.
            float rotation = shouldInvert ? 13 : -13;
            fallImage.setRotation(rotation);
        }
    }

    /**
     * Loads run asynchronously, so the bitmap list may still be partly filled when the first
     * images drop; only completed loads add a bitmap.
     */
    private void loadBitmaps() {
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageLoader.getInstance().loadImage(imageUrls.get(i), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmaps.add(loadedImage);
                    if (loadedImage.getWidth() > maxBitmapWidth) {
                        maxBitmapWidth = loadedImage.getWidth();
                    }
                }
            });
        }
    }

    /**
     * Scales relative to a density of 3, e.g. density 2 gives about 0.667; denser screens keep the
     * natural size.
     */
    private void applyScale(ImageView fallImage) {
        if (density < 3.0f) {
            float scaleRatio = density / 3;
            fallImage.setScaleX(scaleRatio);
            fallImage.setScaleY(scaleRatio);
        }
    }

    private AnimatorSet createFallAnimation(ImageView fallingImage) {
        AnimatorSet fallAnimation = new AnimatorSet();

        ObjectAnimator fallVerticalAnimator = ObjectAnimator.ofFloat(fallingImage, "translationY", screenHeight + fallRange);
        // The tag holds the start X set in createFallingImage; the range removes it, the widest
        // bitmap and 20 dp. Example: width 1080, start 300, widest 200, 20 dp as 60 px gives
        // xRange 520.
        int xRange = screenWidth - (((Integer) fallingImage.getTag()).intValue() + maxBitmapWidth) - DeviceInfo.dpToPx(getContext(), 20);
        // A non-positive range is replaced by 2, so the end X is then 0 or 1.
        int endXPosition = randomXPosition(xRange <= 0 ? 2 : xRange);
        ObjectAnimator fallHorizontalAnimator = ObjectAnimator.ofFloat(fallingImage, "translationX", endXPosition);
        fallAnimation.playTogether(fallHorizontalAnimator, fallVerticalAnimator);
        // Each fall lasts 4500 to 4999 ms, so images land at slightly different times.
        fallAnimation.setDuration(4500 + random.nextInt(500));
        return fallAnimation;
    }

    private ImageView createFallingImage() {
        ImageView fallImage = new ImageView(getContext());
        fallImage.setImageBitmap(getFallDrawable());

        applyScale(fallImage);
        randomizeRotation(fallImage);
        // Start Y lies in [0, fallRange) and start X in [0, screenWidth - 100).
        int yStart = random.nextInt(fallRange);
        int xStart = randomXPosition(screenWidth - 100);
        fallImage.setTranslationX(xStart);
        fallImage.setTranslationY(yStart);
        // Stores the start X as an Integer; createFallAnimation casts the tag back.
        fallImage.setTag(xStart);
        return fallImage;
    }

    private Animator createDropAnimator(ImageView droppingImage) {
        // Jumps in 10 ms from 0 to two thirds of fallRange, replacing the random start Y; the fall
        // then continues from there.
        ValueAnimator dropYAnimator = ObjectAnimator.ofFloat(droppingImage, "translationY", 0, fallRange * 2 / 3);
        dropYAnimator.setDuration(10);
        return dropYAnimator;
    }

    /**
     * Picks a uniformly random bitmap; the list must not be empty, because nextInt(0) throws,
     * which the runnable's size check guards.
     */
    private Bitmap getFallDrawable() {
        final int max = bitmaps.size();
        final int default_num = random.nextInt(max);
        return bitmaps.get(default_num % max);
    }

    public void celebrate(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        loadBitmaps();

        // Fifteen images are scheduled 200 ms apart, spanning 0 to 2800 ms.
        for (int i = 0; i < 15; i++) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Skips this image if no bitmap has finished loading yet.
                    if (bitmaps.size() == 0) {
                        return;
                    }

                    ImageView fallingImage = createFallingImage();
                    addView(fallingImage);
                    Animator dropAnimator = createDropAnimator(fallingImage);
                    // Chain of listeners: the drop's end starts the fall, and the fall's end
                    // removes the view.
                    dropAnimator.addListener(new FallAnimationListener(fallingImage));
                    dropAnimator.start();
                }
            }, i * 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending image posts so none are added after the layout has left the window.
        handler.removeCallbacksAndMessages(null);
    }

    private class FallAnimationListener extends AnimatorListenerAdapter {
        private ImageView imageView;

        public FallAnimationListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            AnimatorSet fallAnimation = createFallAnimation(imageView);
            fallAnimation.start();
            // Registered right after start, well before the multi-second fall can end, so the
            // removal still runs.
            fallAnimation.addListener(new RemoveViewListener(imageView));
        }
    }

    private class RemoveViewListener extends AnimatorListenerAdapter {
        private View fallingView;

        public RemoveViewListener(View fallingView) {
            this.fallingView = fallingView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removes each finished image so views do not pile up across celebrations.
            removeView(fallingView);
        }
    }
}
