/*
 * Header row with a like button, a like count and a source link for a news detail page. bind
 * inflates the layout once, keeps it hidden and syncs the like state. bindAndShow or showDelayed
 * makes it visible one second later through a main-thread Handler. Clicks go to a LikeListener; a
 * like click also plays a button pulse and a two-stage count flip whose direction follows the
 * item's hidden flag. cancelPending clears every task pending on that shared handler, including
 * the delayed second stage of a flip.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.FastClickUtils;

public class LikeAndSourceHeaderView extends RelativeLayout {

    View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLikeClicked();
        }
    };
    View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSourceClicked();
        }
    };
    private ImageButton likeButton;
    private TextView likeCountView;
    private TextView sourceView;
    private LikeListener likeListener;
    private NewsItem newsItem;
    /**
     * Shared by showDelayed and both count animations, so cancelPending removes all of their
     * posted runnables at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Child views stay null until bind inflates them; before that, updateLikeState returns early.
     */
    public LikeAndSourceHeaderView(Context context) {
        super(context);
    }

    /**
     * Slides the count up by distance while fading it out over 200 ms. When the slide ends the
     * view is hidden, and 50 ms later it reappears distance below and slides back to 0 while
     * fading in. Example: a 40 px tall count gives distance 50, so the text goes from 0 to -50,
     * then restarts at +50 and returns to 0.
     */
    private void animateCountUp(final int distance) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(likeCountView, "alpha", 1.0f, 0.0f);
        ObjectAnimator translate = ObjectAnimator.ofFloat(likeCountView, "translationY", 0, -distance);
        translate.setDuration(200);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.addListener(new AnimatorListenerAdapter() {  //第一次补间动画结束,进行第二次这样模拟一个平滑的翻转view的过程
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setVisibility(INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeCountView.setVisibility(VISIBLE);
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(likeCountView, "alpha", 0.0f, 1.0f);
                        ObjectAnimator translate = ObjectAnimator.ofFloat(likeCountView, "translationY", distance, 0);
                        translate.setDuration(200);
                        set.playTogether(alpha, translate);
                        set.setDuration(200);
                        set.setInterpolator(new DecelerateInterpolator());
                        set.start();
                    }
                }, 50);
            }
        });
        set.playTogether(alpha, translate);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Mirror of animateCountUp: the count slides down to distance and comes back from -distance.
     * animateLikeButton picks this one when the item's hidden flag is true.
     */
    private void animateCountDown(final int distance) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(likeCountView, "alpha", 1.0f, 0.0f);
        ObjectAnimator translate = ObjectAnimator.ofFloat(likeCountView, "translationY", 0, distance);
        translate.addListener(new AnimatorListenerAdapter() {  //第一次补间动画结束,进行第二次这样模拟一个平滑的翻转view的过程
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setVisibility(INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeCountView.setVisibility(VISIBLE);
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(
                        ObjectAnimator.ofFloat(likeCountView, "alpha", 0.0f, 1.0f),
                        ObjectAnimator.ofFloat(likeCountView, "translationY", -distance, 0));
                        set.setDuration(200);
                        set.start();
                        set.setInterpolator(new DecelerateInterpolator());
                    }
                }, 50);
            }
        });
        set.playTogether(alpha, translate);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * The button scales from 1.2 back to 1.0 over 400 ms. The flip direction is chosen before the
     * listener is told of the click, so hidden is read as it stood at the tap.
     */
    private void animateLikeButton() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(likeButton, "scaleX", 1.2f, 1.0f),
                ObjectAnimator.ofFloat(likeButton, "scaleY", 1.2f, 1.0f)
        );

        set.setDuration(400);
        set.start();

        // The travel is the count's measured height plus 10 px, so the text moves past its own
        // height.
        int distance = likeCountView.getMeasuredHeight() + 10;
        if (newsItem.hidden) {
            animateCountDown(distance);
        } else {
            animateCountUp(distance);
        }

    }

    /**
     * Runs after 1000 ms with whatever newsItem is current then. If bind has not inflated the
     * views yet, updateLikeState does nothing, but the header still becomes visible.
     */
    public void showDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                updateLikeState(newsItem);
            }
        }, 1000);
    }

    /**
     * Only the first call inflates the layout and wires the clicks, so the source visibility is
     * decided by the first item alone. The header starts GONE and appears only through showDelayed
     * or a direct setVisibility.
     */
    public void bind(Context context, NewsItem newsItem) {
        this.newsItem = newsItem;
        if (likeButton == null) {
            View root = LayoutInflater.from(context).inflate(R.layout.header_like_source_layout, this);
            likeButton = (ImageButton) root.findViewById(R.id.news_like_imgview);
            likeCountView = (TextView) root.findViewById(R.id.news_like_count_tv);
            sourceView = (TextView) root.findViewById(R.id.source_tv);
            // The source is hidden for live video, YouTube, horoscope and funny items, when
            // hideSource is set, or when the summary is empty or null.
            if (newsItem.isLiveVideo()||newsItem.isYoutube()||newsItem.isHoroscope()||newsItem.isFunny()||newsItem.hideSource || TextUtils.isEmpty(newsItem.summary)) {
                sourceView.setVisibility(View.GONE);
            } else {
                sourceView.setVisibility(View.VISIBLE);
            }
            likeButton.setOnClickListener(likeClickListener);
            sourceView.setOnClickListener(sourceClickListener);

            int padding = DeviceInfo.dpToPx(getContext(), 15.0F);
            setPadding(padding, 0, padding, 0);
            setVisibility(View.GONE);   //默认隐藏
        }
        updateLikeState(this.newsItem);
    }

    /**
     * Unlike bind, this neither inflates nor updates at once; it relies on an earlier bind for the
     * child views.
     */
    public void bindAndShow(NewsItem newsItem) {
        this.newsItem = newsItem;
        showDelayed();
    }

    void onLikeClicked() {

        // A tap that FastClickUtils filters out neither animates nor reaches the listener.
        if (!FastClickUtils.isFastClick()) {
            animateLikeButton();

            if (this.likeListener != null) {
                this.likeListener.like(likeButton, likeCountView);
            }
        }
    }

    /**
     * A null item or views not yet inflated make this a no-op. A count of 0 or less shows the like
     * label instead of a number; a positive count is shown as text and forces the count visible.
     * hidden sets both the red or grey text color and the button's selected state.
     */
    public void updateLikeState(NewsItem newsItem) {
        if (newsItem == null || likeButton == null)
            return;

        this.newsItem = newsItem;

        if (this.newsItem.likeCount <= 0) {
            likeCountView.setText(R.string.like);
        } else {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText("" + this.newsItem.likeCount);
        }
        likeCountView.setTextColor(getResources().getColor(this.newsItem.hidden ? R.color.belvalin_red : R.color.color_999999));
        likeButton.setSelected(this.newsItem.hidden);
        likeButton.setClickable(true);
    }

    void onSourceClicked() {
        if (this.likeListener != null) {
            this.likeListener.source();
        }
    }

    public void cancelPending() {
        // Null removes every callback and message on this handler, including a pending showDelayed
        // and the second stage of a count flip.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /**
     * like receives the button and the count view so the listener can change them; source is
     * called on taps of the source link.
     */
    public interface LikeListener {
        void like(ImageButton imgBtn, TextView countTv);

        void source();
    }
}
