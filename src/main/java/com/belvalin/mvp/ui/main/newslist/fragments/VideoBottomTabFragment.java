/*
 * Video tab version of VideoCategoryNewsFragment that adds a title above the list, hides it as the
 * user scrolls down and shows it again on scrolling up. onListScrolled adds up dy and, past 200 px
 * either way, calls pauseHook or resumeHook. Those animate the title's translation and height over
 * 300 ms and flip isTitleHidden, so each direction animates only once. The presenter is flagged as
 * the bottom tab, and opened items carry "from_tab_video". Restores, empty results and added
 * videos set every item's "from_tab_video" extra to true.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.analytics.model.TypedString;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;
import com.belvalin.utils.LocaleUtils;

public class VideoBottomTabFragment extends VideoCategoryNewsFragment {
    protected TextView titleText;
    protected View dividerView;

    /**
     * Pixel size of the 44dp action bar dimension; used as the full height and the slide distance
     * of the title.
     */
    private int titleHeight;
    /**
     * Sum of dy since the last switch, reset to 0 at each crossing. For example three scrolls of
     * 80 px reach 240 and hide the title.
     */
    private int scrollDistance = 0;
    private boolean isTitleHidden = false;


    /**
     * Does nothing without a root view. Otherwise it shows the title and divider, and a tap on the
     * title smooth-scrolls the list to the top.
     */
    private void buildTipAnimator() {
        if (rootView == null) {
            return;
        }
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.video);
        }

        dividerView = rootView.findViewById(R.id.title_divide);
        if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }

        titleHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height_44dp);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }


    @Override
    protected String showScrollBarsDelayed() {
        return "video";
    }

    /**
     * True for a missing adapter, a null item list or zero items.
     */
    public boolean isAdapterEmpty() {
        return adapter == null || adapter.getItems() == null || adapter.getItems().size() <= 0;
    }

    @Override
    protected boolean postHideLoadingEvent() {
        return true;
    }

    @Override
    protected void putListExtras(Intent intent, NewsItem newsItem) {
        super.putListExtras(intent, newsItem);
        intent.putExtra("from_tab_video", true);
    }

    @Override
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollDistance += dy;
        if (scrollDistance > 200) {
            // scroll down
            pauseHook();
            scrollDistance = 0;
        }
        if (scrollDistance < - 200) {
            // scroll up
            resumeHook();
            scrollDistance = 0;
        }
    }

    /**
     * Slides the title back to 0 while its alpha and height grow with the animated fraction. With
     * a 132 px title, at fraction 0.5 the height is 66 and the alpha 0.5.
     */
    private void resumeHook() {
        if (isTitleHidden) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(titleText, "translationY", 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = animation.getAnimatedFraction();
                    titleText.setAlpha(percent);
                    int height = (int) (percent * titleHeight);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            titleText.getLayoutParams();
                    layoutParams.height = height;
                    titleText.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(300).start();
            isTitleHidden = false;
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the title up by its height while the height shrinks to 0; the alpha is left
     * unchanged.
     */
    private void pauseHook() {
        if (!isTitleHidden) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(titleText, "translationY", -titleHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = animation.getAnimatedFraction();
                    int height = (int) ((1 - percent) * titleHeight);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            titleText.getLayoutParams();
                    layoutParams.height = height;
                    titleText.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(300).start();
            isTitleHidden = true;
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews(View view) {
        // The title is set up after the base class has bound its views.
        super.bindViews(view);
        buildTipAnimator();
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        presenter.setIsVideoBottomTab(true);
    }

    /**
     * Left empty so this tab posts no loading event.
     */
    @Override
    protected void postLoadingEvent() {

    }

    @Override
    public void restoreNewsList() {
        super.restoreNewsList();
        sendDelayedRefresh(true);
    }

    @Override
    public void onFetchStart() {
        // Every new fetch brings the title back.
        super.onFetchStart();
        resumeHook();
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        sendDelayedRefresh(true);
    }

    @Override
    public void onEventMainThread(TypedString message) {
        switch (message.kind) {
            case 1:
                onCityChanged(message.text);
                break;
        }
    }


    /**
     * An empty message is ignored. Otherwise the locale is applied before the title text is set
     * again, so it is re-read in the new language; then the list is cleared and refreshed.
     */
    private void onCityChanged(String message) {
        if (TextUtils.isEmpty(message)) return;
        LocaleUtils.setLocale(getActivity(), message);
        if (titleText != null) {
            titleText.setText(R.string.video);
        }
        adapter.clearItems();
        onRefresh();
    }

    @Override
    public void scrollListToTop() {
        // Jumping to the top also shows the title again.
        super.scrollListToTop();
        resumeHook();
    }
}
