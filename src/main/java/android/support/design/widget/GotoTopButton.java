package android.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belvalin.utils.DeviceInfo;

public class GotoTopButton extends ImageButton {

    /**
     * Distance in px that the hidden button sits to the right of and below its resting place.
     */
    int offset = DeviceInfo.dpToPx(getContext(), 30);

    private boolean animating;

    public GotoTopButton(Context context) {
        this(context, null);
    }

    public GotoTopButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GotoTopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starts in the hidden pose. show() returns while VISIBLE, so the view must start GONE or
        // INVISIBLE for the first show to run.
        setScaleX(0.3f);
        setScaleY(0.3f);
        setAlpha(0.f);
        setTranslationX(offset);
        setTranslationY(offset);
    }

    public void show() {

        if (getVisibility() == VISIBLE) {
            return;
        }

        // A call during either animation is dropped, not reversed.
        if (animating) {
            return;
        }

        animating = true;
        setVisibility(View.VISIBLE);
        animate()
                .translationX(0)
                .translationY(0)
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(1f);
                GotoTopButton.this.animating = false;
            }
        }).start();
    }

    public void hide() {
        if (getVisibility() == GONE) {
            return;
        }

        if (animating) {
            return;
        }

        animating = true;
        // A relative move from the resting 0 ends at offset, matching the constructor pose.
        animate()
                .translationXBy(offset)
                .translationYBy(offset)
                .scaleX(0.3f)
                .scaleY(0.3f)
                .alpha(0.f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                        // Left at 0.3 while GONE, so a later show() fades in from 0.3 rather than
                        // 0.
                        setAlpha(0.3f);
                        GotoTopButton.this.animating = false;
                    }
                }).start();
    }


}
