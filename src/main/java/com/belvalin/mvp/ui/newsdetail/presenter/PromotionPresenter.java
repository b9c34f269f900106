/*
 * Decides when an article counts as read for the reward promotion, then either reports the reading
 * stats or shows a check-in guide dialog. beginRead stores the list, the web view and the article
 * and starts a 3 s timer. checkReadComplete is called with progress and seconds by the caller and
 * once more by the timer. It stores them and, when canSubmitPromotion passes, schedules a report
 * 200 ms later for anonymous users or shows the dialog for others. detach dismisses the dialog,
 * drops the views and removes every pending handler callback, so queued timer and submit runnables
 * do not run afterwards.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.promotion.PromotionRecord;
import com.belvalin.callback2.Callback;
import com.belvalin.config.PromotionConfig;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.dialog.promotions.DetailGuideDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.contract.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.promotion.toast.CoinToast;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.net.ApiError;
import com.belvalin.api.PromotionApi;
import com.belvalin.session.UserSession;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.ScrollBarListView;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class PromotionPresenter extends BasePresenter<NewsDetailView> {

    QuickView quickView;
    ScrollBarListView listView;
    NewsItem newsItem;
    int readSeconds;
    /**
     * Last progress and seconds passed to checkReadComplete; the timer and the delayed report read
     * them later.
     */
    float readProgress;

    PromotionApi promotionService = new PromotionApi();
    private DetailGuideDialog promotionDialog;

    /**
     * readTimerElapsed turns true only when beginRead's timer fires. submitting turns true when a
     * report is scheduled and nothing here resets it, so one instance schedules at most one
     * report.
     */
    private boolean readTimerElapsed = false;
    private boolean submitting = false;
    /**
     * Bound to the main looper, so the timer and submit runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void beginRead(ScrollBarListView content, QuickView quickView1, NewsItem newsItem1) {
        this.listView = content;
        this.quickView = quickView1;
        this.newsItem = newsItem1;

        // Rechecks with the stored values, which covers a reader who reached the end within 3 s
        // and then stopped scrolling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readTimerElapsed = true;
                checkReadComplete(readProgress, readSeconds);
            }
        }, 3000);
    }

    public void checkPromotionCode() {
        String locator = PromotionConfig.getPromotionCode();
        // Fetches only when no code is stored yet.
        if (!TextUtils.isEmpty(locator))
            return;

        fetchPromotionCode();

    }

    public void checkReadComplete(float progress, int readSeconds) {
        // The values are saved before the check so the delayed timer later checks the latest
        // values.
        this.readProgress = progress;
        this.readSeconds = readSeconds;
        if (canSubmitPromotion()) {
            if (PromotionConfig.isAnonymousUser()) {
                scheduleSubmit();
            } else {
                showCheckInDialog();
            }
        }
    }

    @Override
    public void detach() {
        super.detach();
        DialogUtils.dismissDialogSafely((DialogInterface) promotionDialog);
        quickView = null;
        listView = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void fetchPromotionCode() {
        // The stored code is cleared before the sync starts.
        PromotionConfig.setPromotionCode("");
        new PromotionApi().syncPromotionCode();
    }

    /**
     * Returns 0 without a quick view, which fails the screen-height test in canSubmitPromotion.
     */
    protected int getQuickViewHeight() {
        if (quickView != null)
            return quickView.getWebViewHeight();

        return 0;
    }

    public static boolean isPromotionUser(Context context) {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * Counts whitespace-separated tokens in the article's source name, using StringTokenizer's
     * default delimiters.
     */
    private int countWords() {
        String source = newsItem.getSourceName();
        StringTokenizer tknz = new StringTokenizer(source);
        return tknz.countTokens();
    }

    private boolean canSubmitPromotion() {
        if (quickView == null || !PromotionConfig.isPromSwitchOn()) {
            Log.e("", "### can not submit promotion request.");
            return false;
        }

        int viewHeight = getQuickViewHeight();
        // Progress must exceed 0.95 by at least 0.0001: 0.96 gives 0.01 and passes, while exactly
        // 0.95 gives 0 and fails.
        boolean reachLimit = readProgress - 0.95f >= 0.0001f;

        // read to the end, after the 3 s delay, on a page at least one screen high
        boolean canSubmit =
                reachLimit
                        && !submitting
                        && readTimerElapsed
                        && viewHeight >= DeviceInfo.getScreenHeight(getContext());
        return canSubmit;
    }

    private PromotionRecord buildPromotionRecord() {
        // Returns null when beginRead has not run or detach cleared the list;
        // submitPromotionRecord ignores a null record.
        if (newsItem == null || listView == null) return null;

        PromotionRecord record = new PromotionRecord();
        record.newsId = newsItem.newsId;
        record.seqId = newsItem.sourceName;
        record.category = newsItem.tagJson;
        record.readTime = readSeconds;
        record.scrollTimes = listView.getScrollTime();
        record.articleHeight = getQuickViewHeight();
        record.words = countWords();

        List<Point> points = listView.getTouchUpRecords();
        record.touchTimes = points.size();
        // First and last touch are set only when a touch-up was recorded: with three points,
        // touchTimes is 3, firstTouch is point 0 and lastTouch is point 2.
        if (points.size() > 0) {
            Point first = points.get(0);
            record.firstTouch = new int[]{first.x, first.y};
            Point last = points.get(points.size() - 1);
            record.lastTouch = new int[]{last.x, last.y};
        }

        return record;
    }

    private void scheduleSubmit() {
        // Set before posting, so checks that arrive during the 200 ms wait do not schedule a
        // second report. The record is built when the runnable runs, so it carries the latest read
        // seconds.
        submitting = true;
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        submitPromotionRecord(buildPromotionRecord());
                    }
                },
                200);
    }

    public static void enterCheckInPage() {
        enterCheckInPage("");
    }

    public static void enterCheckInPage(String url) {
        Bundle bundle = new Bundle();
        // The url is added only when non-empty, so the no-argument form posts an empty bundle.
        if (!TextUtils.isEmpty(url))
            bundle.putString("url", url);
        BundleCommand trigger = BundleCommand.withBundle(bundle);
        EventBus.getDefault().post(trigger);
    }


    private void showCheckInDialog() {
        // The dialog field is never cleared, so each presenter shows the dialog at most once.
        if (!PromotionConfig.isPromSwitchOn()
                || !PromotionConfig.isPromLocked()
                || promotionDialog != null)
            return;

        promotionDialog = new DetailGuideDialog(getContext());
        promotionDialog.setTargetView(getView().getShareLayout());
        promotionDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Activity> stack = ActivityStack.getActivities();
                Iterator<Activity> iterator = stack.iterator();
                // Every activity on the stack except MainActivity is finished and removed from the
                // returned list before the check-in page is requested.
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (activity instanceof MainActivity)
                        continue;
                    activity.finish();
                    iterator.remove();
                }
                enterCheckInPage();
                PromotionConfig.resetPromTimes();
            }
        });
        promotionDialog.show();
        // Counted each time the dialog is shown; the count is reset when the user presses OK.
        PromotionConfig.incrementPromTimes();
    }

    private void submitPromotionRecord(PromotionRecord record) {
        if (getContext() == null || record == null)
            return;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The screen height is read from display metrics at send time.
        record.screenHeight = dm.heightPixels;
        promotionService.reportReadStats(record, new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError err, JSONObject data) {
                if (!isAttached())
                    return;
                // Runs before the error check, so the config is handed the reply even when the
                // request failed or returned null.
                PromotionConfig.saveFromJson(data);
                if (err != null || data == null)
                    return;
                // optInt yields 0 when gain_coins is absent, so no toast or event follows.
                if (data.optInt("gain_coins") > 0) {
                    CoinToast.showCoinToast(getContext(), data.optInt("gain_coins"));
                    PromotionAnalytics.logEvent("read_gain_coins");
                }
            }
        });
    }
}
