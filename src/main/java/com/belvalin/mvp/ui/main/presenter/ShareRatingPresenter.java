/*
 * Keeps two persisted counters, one for rating and one for sharing, each in its own preferences
 * file, and decides from them when to prompt. Callers raise a counter with addRatingCount or
 * addShareCount and test it with isNeedRating or isNeedShare. A stored -1 turns that prompt off
 * for good, and the instance methods that use the context field need attach to have run first.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.dialog.prompt.RatingDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.utils.SharedPrefsHelper;
import com.simple.mvp.BaseView;

public class ShareRatingPresenter extends BasePresenter<BaseView> {
    public static final String SHARE_PREF_FILE = "share_start_file";
    public static final String RATING_PREF_FILE = "rating_start_file";
    public static final String RATING_APP_START_COUNT = "rating_count";
    public static final String SHARE_APP_STRAT_COUNT = "share_count";
    /**
     * A prompt is due at the first count and again every SHARE_RATING_DELAY_NUM counts after it.
     */
    public static final int RATING_FIRST_NUM = 4;
    public static final int SHARE_FIRST_NUM = 2;
    public static final int SHARE_RATING_DELAY_NUM = 20;
    
    private Context context;

    /**
     * Static so a counter can be read without an attached presenter; a missing value reads as 0.
     */
    public static int getRatingCount(Context context) {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, RATING_PREF_FILE);
        return prefs.getInt(RATING_APP_START_COUNT, 0);
    }

    public static int getShareCount(Context context) {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, SHARE_PREF_FILE);
        return prefs.getInt(SHARE_APP_STRAT_COUNT, 0);
    }

    /**
     * The -1 check keeps an opted-out counter from being raised back into the counting range.
     */
    public void addRatingCount() {
        int count = getRatingCount(context);
        if (count == -1) return; // -1 means the rating dialog should never be shown
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, RATING_PREF_FILE);
        prefs.edit().putInt(RATING_APP_START_COUNT, count + 1).apply();
    }

    public void addShareCount() {
        int count = getShareCount(context);
        if (count == -1) return; // -1 means the share dialog should never be shown
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, SHARE_PREF_FILE);
        prefs.edit().putInt(SHARE_APP_STRAT_COUNT, count + 1).apply();
    }

    @Override
    public void attach(Context context, BaseView baseView) {
        super.attach(context, baseView);
        this.context = context;
    }

    public boolean isNeedRating() {
        if (BelvaLinApp.isTestMode())
            return false;
        int count = getRatingCount(context);
        if (count == -1) return false;
        // Example: counts 4, 24 and 44 return true; 14 does not, since 24 is the first repeat.
        return (count == RATING_FIRST_NUM || (count >= RATING_FIRST_NUM + SHARE_RATING_DELAY_NUM
                && (count - RATING_FIRST_NUM) % SHARE_RATING_DELAY_NUM == 0));
    }

    public boolean isNeedShare() {
        if (BelvaLinApp.isTestMode())
            return false;
        int count = getShareCount(context);
        if (count == -1) return false;
        // Example: counts 2, 22 and 42 return true; 12 does not.
        return (count == SHARE_FIRST_NUM || (count >= SHARE_FIRST_NUM + SHARE_RATING_DELAY_NUM
                && (count - SHARE_FIRST_NUM) % SHARE_RATING_DELAY_NUM == 0));
    }

    public boolean isNeverShowRattingDialog() {
        int count = getRatingCount(getContext());
        return count == -1;
    }

    public void neverRatingDialogShow() {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, RATING_PREF_FILE);
        prefs.edit().putInt(RATING_APP_START_COUNT, -1).apply();
    }

    public void neverShareDialogShow() {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, SHARE_PREF_FILE);
        prefs.edit().putInt(SHARE_APP_STRAT_COUNT, -1).apply();
    }

    /**
     * Writing 0 also clears a -1 opt-out.
     */
    public void resetRatingCount() {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, RATING_PREF_FILE);
        prefs.edit().putInt(RATING_APP_START_COUNT, 0).apply();
    }

    public void resetShareCount() {
        SharedPreferences prefs = SharedPrefsHelper.getPrefs(context, SHARE_PREF_FILE);
        prefs.edit().putInt(SHARE_APP_STRAT_COUNT, 0).apply();
    }

    /**
     * Shows the rating dialog only when count is 2 or 5, the user has not opted out and no
     * AutoDismissDialog is showing; its OK button opens the feedback screen. The argument is
     * separate from the stored counter.
     */
    public void shouldPresentRatingDialog(int count) {
        if (count == 2 || count == 5) {
            if (!isNeverShowRattingDialog() && !AutoDismissDialog.isAnyShowing()) {
                RatingDialog dialog = new RatingDialog(getContext());
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
                    }
                });
                dialog.show();
                AnalyticsEvents.logNamedEvent("prom_show_rating");
            }
        }
    }
}
