package android.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.config.DynamicConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

/**
 * 用于控制gif自动播放
 */
public class GifAutoPlayLayout extends RelativeLayout {


    private SwitchCompat switchView;

    private TextView switchText;

    private View expandIcon;

    /**
     * True while an expand or collapse animation runs; clicks, collapse() and autoShow() then do
     * nothing.
     */
    private boolean animating = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Raw screen X of the last ACTION_DOWN; drag offsets are measured from here.
     */
    private int touchStartX;

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            handleTouch(event);
            // Consumes every event, so handleTouch decides what a tap or drag does on these views.
            return true;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animating) {
                return;
            }

            // Translation 0 is the fully expanded position; any offset to the right counts as
            // collapsed.
            if (getTranslationX() <= 0) {
                collapse();
            } else {
                expand();
            }
        }
    };


    public GifAutoPlayLayout(Context context) {
        this(context, null);
    }

    public GifAutoPlayLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifAutoPlayLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.gif_autoplay_layout, this, true);
        switchText = (TextView) findViewById(R.id.switch_tv);
        switchView = (SwitchCompat) findViewById(R.id.switch_view);
        expandIcon = findViewById(R.id.expand_icon);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Acts 350 ms after the toggle rather than at once; the "play_gif" call is made
                // only when enabling.
                switchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collapse();
                        DynamicConfig.getInstance().setAutoPlayGif(isChecked);
                        if (isChecked) {
                            de.greenrobot.event.EventBus.getDefault().post("play_gif");
                        }
                    }
                }, 350);
            }
        });
        // The listener is already set, so restoring a checked state fires it: 350 ms later it
        // collapses and writes the same value back.
        syncSwitchState();

        expandIcon.setOnClickListener(clickListener);
        expandIcon.setOnTouchListener(touchListener);
        switchText.setOnClickListener(clickListener);
        switchText.setOnTouchListener(touchListener);

        DrawableCompat.setTintList(switchView.getTrackDrawable(), getResources().getColorStateList(R.color.switch_track_tintcolor));
        DrawableCompat.setTintList(switchView.getThumbDrawable(), getResources().getColorStateList(R.color.switch_thumb_tintcolor));

        resetState();
    }


    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                int offset = computeDragOffset(event);
                setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
                // The icon shows only while collapsed, so a release toggles the state whatever the
                // drag distance was.
                if (expandIcon.getVisibility() == VISIBLE)
                    expand();
                else
                    collapse();
                break;
        }
    }

    private int computeDragOffset(MotionEvent event) {
        if (expandIcon.getVisibility() == VISIBLE) {
            // collapsed state
            int max = getCollapsingOffset();
            // Dragging either way pulls the view open. With max 100 and a 40 px drag this gives
            // 60; drags of 100 px or more clamp to 0.
            return max - Math.min(max, Math.abs((int) event.getRawX() - touchStartX));
        } else {
            // expanded state
            return Math.max(0, Math.abs((int) event.getRawX() - touchStartX));
        }
    }

    private void expand() {

        switchText.setText(R.string.auto_play);
        expandIcon.setVisibility(GONE);
        setVisibility(View.VISIBLE);

        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(GifAutoPlayLayout.this, "translationX", 0);
        translateOut.setDuration(600);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(switchText, "alpha", 0.3f, 1.0f);
        fadeIn.setDuration(600);

        animSet.playTogether(translateOut, fadeIn);
        animSet.setDuration(600);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Once recorded, autoShow starts collapsed instead of expanding.
                TipsConfig.getInstance().markGifLayoutPresent();
            }
        });

        animating = true;

        // collapse again after 5.6 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                collapse();
            }
        }, 5600);
    }

    private void collapse() {
        // Cleared before the early returns, so even a call that returns early cancels the
        // scheduled auto-collapse.
        handler.removeCallbacksAndMessages(null);

        // Compared as truncated ints, so a fractional translation just past the offset still
        // counts as collapsed.
        if ((int) getTranslationX() == getCollapsingOffset()) {
            return;
        }

        if (animating) {
            return;
        }

        Log.e("", "### getCollapsingOffset : " + getCollapsingOffset());
        // Shows the collapsed markers first, so touch handling treats the view as collapsed while
        // it slides.
        resetState();

        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(GifAutoPlayLayout.this, "translationX", getCollapsingOffset());
        translateIn.setDuration(600);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(switchText, "alpha", 1.0f, 0.3f);
        fadeOut.setDuration(600);
        // Alpha goes back to 1 so the next expand does not start dimmed.
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switchText.setAlpha(1.0f);
                animating = false;
            }
        });

        animSet.playTogether(translateIn, fadeOut);
        animSet.setDuration(600);
        animSet.start();

        animating = true;
    }

    private void resetState() {
        switchText.setText("");
        expandIcon.setVisibility(VISIBLE);
    }

    private int getCollapsingOffset() {
        // At least 55 dp. With a 120 px switch and 15 dp = 30 px: max(110, 150) = 150. Before
        // measuring, the switch width is 0, so this gives 55 dp.
        int a = switchView.getMeasuredWidth() + DeviceInfo.dpToPx(getContext(), 15);
        int b = DeviceInfo.dpToPx(getContext(), 55);
        return Math.max(b, a);
    }

    public void autoShow() {

        if (animating)
            return;

        if (DeviceInfo.isMobileNetwork(getContext())) {

            if (getVisibility() == VISIBLE) {
                return;
            }

            // Starts one full width to the right so the first animation slides in.
            setTranslationX(getWidth());
            setVisibility(View.VISIBLE);

            // Shows the full tip only until it has been seen or autoplay is on; otherwise it stays
            // collapsed.
            if (TipsConfig.getInstance().isGifLayoutPresent() || DynamicConfig.getInstance().isAutoPlayGif()) {
                collapse();
            } else {
                expand();
            }
            // expand and collapse set and clear animating themselves; a collapse that returns
            // early leaves it clear.
        } else {
            // Off a mobile network the layout is hidden.
            setVisibility(View.GONE);
        }
    }

    public void syncSwitchState() {
        if (switchView != null) {
            switchView.setChecked(DynamicConfig.getInstance().isAutoPlayGif());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

}
