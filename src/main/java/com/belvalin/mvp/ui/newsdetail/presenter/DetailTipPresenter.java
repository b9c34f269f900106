/*
 * Shows a hint above the article's comment box with a one-in-two chance, then removes it. The text
 * comes from remote config or a random string resource. The hint slides and fades in, and a
 * delayed runnable fades it out five seconds later. A tap hides it at once. The runnable goes
 * through a main-looper handler and holds the view weakly. detach() cancels the pending hide,
 * removes the view and nulls both view fields, so any later show or hide call does nothing.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.res.R;
import com.simple.mvp.BaseView;

import java.lang.ref.WeakReference;
import java.util.Random;

public class DetailTipPresenter extends BasePresenter<BaseView>{


    /**
     * Found inside the parent passed to the constructor and set to null by detach(); every public
     * method checks it for null first.
     */
    private TextView commentTipView;
    private ViewGroup container;
    private NewsItem newsItem;

    /**
     * One instance is shared by all presenters and is used only for the one-in-two show decision.
     */
    private static final Random random = new Random();

    /**
     * 文章下面评论框位置显示的tip 文案
     */
    private static final int[] commentTipIds = new int[] {
            R.string.comment_tips00,
            R.string.comment_tips01,
            R.string.comment_tips02,
            R.string.comment_tips03,
            R.string.comment_tips04,
            R.string.comment_tips05,
            R.string.comment_tips06,
            R.string.comment_tips07,
            R.string.comment_tips08,
    };
    /**
     * Bound to the main looper so the delayed hide runs on the UI thread; detach() clears all of
     * its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DetailTipPresenter(ViewGroup parent,NewsItem newsItem) {
        container = parent;
        commentTipView = (TextView)container.findViewById(R.id.news_bottom_action_comment_tips);
        this.newsItem = newsItem;
    }

    /**
     * Starts the view 15 px below its resting place at alpha 0, and moves it up while fading it to
     * full opacity over 800 ms.
     */
    private void animateTipIn() {
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(commentTipView, "translationY", 15f, 0f),
                ObjectAnimator.ofFloat(commentTipView, "alpha", 0f, 1.0f)
        );
        set.setDuration(800);
        set.start();
    }

    /**
     * A non-empty config string always wins; otherwise the index is uniform in [0, 9), so nextInt
     * returning 4 picks comment_tips04.
     */
    private String pickTipText() {
        String tip = DynamicConfig.getInstance().getCommentTips();
        if(TextUtils.isEmpty(tip)) {
            if (commentTipIds != null && commentTipIds.length > 0) {
                Random random = new Random();
                int index = random.nextInt(commentTipIds.length);
                tip = getString(commentTipIds[index]);
            }
        }
        return tip;
    }

    @Override
    public void detach() {
        super.detach();
        // Pending callbacks are removed first, so the queued fade-out cannot run against a view
        // that is about to be detached.
        handler.removeCallbacksAndMessages(null);
        if(container != null) {
            container.clearAnimation();
            if(commentTipView != null) {
                commentTipView.clearAnimation();
                commentTipView.setOnClickListener(null);
                container.removeView(commentTipView);
            }
        }
        container = null;
        commentTipView = null;
    }

    /**
     * Only a visible tip is changed; after detach() the null check makes this a no-op.
     */
    public void hideCommentTip() {
        if(commentTipView != null && commentTipView.getVisibility() == View.VISIBLE) {
            commentTipView.setVisibility(View.GONE);
        }
    }

    public void showCommentTipWindow() {
        if(container == null) return;
        if(getContext() == null) return;
        // nextInt(2) returns 0 or 1, so the tip appears on about half of the calls.
        int ran = random.nextInt(2);
        if(commentTipView == null) return;
        // Pinned items never get the tip.
        if(ran == 1 && !newsItem.pinned) {
            commentTipView.setText(pickTipText());
            commentTipView.setVisibility(View.VISIBLE);
            // Tapping hides the tip right away; the five-second hide still runs later and sets
            // GONE again.
            commentTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentTipView.setVisibility(View.GONE);
                }
            });

            animateTipIn();
            // Runs 5000 ms after the tip appears.
            handler.postDelayed(new HideTipRunnable(commentTipView),5000);
        }
    }

    /**
     * Static and weak so the queued message doesn't hold the view; it fades alpha from 1 to 0 over
     * 600 ms, then sets GONE.
     */
    private static class HideTipRunnable implements Runnable {

        WeakReference<View> viewRef;

        HideTipRunnable(View view) {
            viewRef = new WeakReference<View>(view);
        }

        @Override
        public void run() {
            // Returns early if the view has already been collected.
            if(viewRef.get() == null) return;
            final View view = viewRef.get();
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);
            animator.setDuration(600);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }
    }
}
