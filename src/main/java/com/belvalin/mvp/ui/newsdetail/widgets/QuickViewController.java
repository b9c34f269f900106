package com.belvalin.mvp.ui.newsdetail.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.ad.config.BannerAdConfig;
import com.belvalin.ad.config.listener.AdStateListener;
import com.belvalin.ad.config.view.AdViewHolder;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.summary.NewsSummaryTask;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

/**
 * Drives the overlay on a news detail page: a tip bar, a summary loaded by NewsSummaryTask, and an
 * origin-failed panel. Its views come from ViewStubs inflated on the first showQuickView call, so
 * most fields stay null until then.
 */
public class QuickViewController {
    private NewsDetailActivity activity;
    private RelativeLayout quickTipLayout;
    private RelativeLayout summaryFailedLayout;
    private TextView quickViewTipView;
    private TextView quickTipButton;
    private ViewStub quickViewStub;
    private ViewStub originFailedStub;
    private View originFailedView;
    public ViewStub summaryLayoutStub;
    View.OnClickListener tipClickListener;
    public View summaryAlphaView;
    private NewsSummaryTask summaryTask;
    private AdStateListener nativeAd;
    private AdViewHolder bannerAd;
    public boolean originFailed;

    protected NewsItem newsItem;

    public QuickViewController(NewsDetailActivity activity, NewsItem newsItem) {
        this.activity = activity;
        this.newsItem = newsItem;
    }

    /**
     * With originFailed set, this shows the failed panel (built on first use) and hides the
     * summary and progress bar. Otherwise it tries to start the summary load.
     */
    private void updateDisplay(boolean fromPushNotification) {
        if (originFailed) {
            if (originFailedView != null) {
                originFailedView.setVisibility(View.VISIBLE);
                if (summaryTask != null) {
                    summaryTask.hide();
                }
                activity.mProgressBar.setVisibility(View.GONE);
            } else {
                showOriginFailed(fromPushNotification);
            }
        } else {
            loadSummary(newsItem, fromPushNotification);
        }
    }

    private void adjustTipLayoutHeight() {
        if (activity == null) {
            return;
        }
        if (newsItem == null || newsItem.showQuickViewButton) {
            // Half the height left after the status bar, action bar and 30dp. For example, 1920 -
            // 75 - 168 - 90 (30dp at density 3) = 1587, halved with integer division to 793.
            final int height = (DeviceInfo.getScreenHeight(activity) - DeviceInfo.getStatusBarHeight(activity) - DeviceInfo.getActionBarHeight(activity) - DeviceInfo.dpToPx(activity, 30.0F)) / 2;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            quickTipLayout.setLayoutParams(layoutParams);
        } else {
            quickTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when a task exists and already reports summary text.
     */
    private boolean isSummaryLoading() {
        return summaryTask != null && summaryTask.hasSummaryText();
    }

    private void initAdSettings() {
        if (BannerAdConfig.getInstance().isOverlayBannerEnabled()) {
            boolean flagAu = newsItem.loadAd;
        }
    }

    public void hideQuickTip() {
        if (quickTipLayout != null) {
            quickTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setTipClickListener(View.OnClickListener listener) {
        tipClickListener = listener;
    }

    /**
     * Does nothing when fromPushNotification is true. Otherwise it starts at most one task per
     * controller, because summaryTask is never cleared. It also needs summaryLayoutStub, which is
     * set only by showQuickView.
     */
    public void loadSummary(NewsItem newsItem, boolean fromPushNotification) {
        // Stored before the guards, so the field changes even when no task starts.
        this.newsItem = newsItem;
        if (!fromPushNotification) {
            if (newsItem == null ||
                !newsItem.showSummary || summaryLayoutStub == null ||
                summaryTask != null || isSummaryLoading()) {
                return;
            }
            // Items without a source name get no summary.
            if (TextUtils.isEmpty(newsItem.getSourceName())) {
                return;
            }
            summaryTask = new NewsSummaryTask(activity, newsItem, summaryLayoutStub);
            // Runs on the shared pool so it does not wait behind other AsyncTasks on the default
            // serial executor.
            summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void showQuickView(boolean fromPushNotification) {
        if (activity == null) {
            return;
        }
        if (newsItem == null) {
            return;
        }
        quickViewStub = (ViewStub) activity.findViewByIdAndCast(R.id.quick_view_stub);
        if (quickViewStub == null) {
            return;
        }
        // summaryFailedLayout marks the stub as already inflated. A ViewStub can be inflated only
        // once.
        if (summaryFailedLayout == null) {
            View root = quickViewStub.inflate();
            summaryFailedLayout = (RelativeLayout) root.findViewById(R.id.quick_view_summary_failed_layout);
            originFailedStub = (ViewStub) root.findViewById(R.id.origin_failed_stub);
            quickViewTipView = (TextView) root.findViewById(R.id.quick_view_tip_tv);
            initAdSettings();
            quickTipLayout = (RelativeLayout) root.findViewById(R.id.quick_tip_layout);
            // Must come after the quickTipLayout lookup, because adjustTipLayoutHeight
            // dereferences it.
            adjustTipLayoutHeight();
            quickTipButton = (TextView) root.findViewById(R.id.quick_tip_btn);
            summaryLayoutStub = (ViewStub) root.findViewById(R.id.summary_layout_viewstub);
            summaryAlphaView = summaryFailedLayout.findViewById(R.id.summary_alpha_view);
            // Reads the field at click time, so a listener set later through setTipClickListener
            // still applies.
            quickTipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipClickListener != null) {
                        tipClickListener.onClick(v);
                    }
                }
            });
            // Consume all touches so they don't reach the views below
            summaryFailedLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        if (summaryFailedLayout.getVisibility() != View.VISIBLE) {
            summaryFailedLayout.setVisibility(View.VISIBLE);
        }
        updateDisplay(fromPushNotification);
    }

    public void showSummaryAlpha() {
        if (summaryAlphaView != null) {
            summaryAlphaView.setVisibility(View.VISIBLE);
        }
    }

    public void showOriginFailed(boolean fromPushNotification) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Stored before the stub check, so a later updateDisplay takes the failed path even if the
        // panel cannot be built yet.
        originFailed = true;
        if (originFailedStub == null) {
            return;
        }
        // Inflated once. Later calls reuse the view and only refresh its image and text.
        if (originFailedView == null) {
            originFailedView = originFailedStub.inflate();
        }

        ImageView originFailedIv = (ImageView) originFailedView.findViewById(R.id.origin_failed_iv);
        TextView originFailedTv = (TextView) originFailedView.findViewById(R.id.origin_failed_tv);

        int tvTextId;
        // Image and text depend on connectivity at the moment of the call.
        if (!DeviceInfo.isNetworkAvailable(activity)) {
            originFailedIv.setImageResource(R.drawable.origin_no_net_img);
            tvTextId = R.string.no_network;
        } else {
            originFailedIv.setImageResource(R.drawable.origin_failed_img);
            tvTextId = R.string.origin_load_failed;
        }
        originFailedTv.setText(tvTextId);
        // quickTipButton is set in the same inflate block as originFailedStub, so it is non-null
        // whenever this line is reached.
        quickTipButton.setText(AdLoaderPool.resString(R.string.snapshot));
        quickViewTipView.setText(AdLoaderPool.resString(R.string.origin_fail_snapshot_tip));
        if (summaryTask != null) {
            summaryTask.hide();
        }
        activity.mProgressBar.setVisibility(View.GONE);
    }

    public void hideSummaryLayout() {
        if (summaryFailedLayout != null
            && summaryFailedLayout.getVisibility() != View.GONE) {
            summaryFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears activity last. After that, showQuickView, showOriginFailed and adjustTipLayoutHeight
     * return early.
     */
    public void release() {
        if (summaryFailedLayout != null) {
            summaryFailedLayout.removeAllViews();
        }
        if(nativeAd != null){
            nativeAd.onAdClosed();
        }
        if(bannerAd != null){
            bannerAd.destroy();
        }
        // Only an unfinished task is cancelled. Passing true allows its worker thread to be
        // interrupted.
        if (summaryTask != null
            && summaryTask.getStatus() != AsyncTask.Status.FINISHED) {
            summaryTask.cancel(true);
        }
        activity = null;
    }
}
