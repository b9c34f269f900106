/*
 * Drives prompts on the main screen. increaseAppStartCount raises the share and rating counters
 * kept by ShareRatingPresenter, resetting them first on a new install.
 * shouldShowShareOrRatingDialog then schedules at most one dialog, rating taking priority over
 * share, to appear 10 seconds later on the main looper. When it fires, the prompt is skipped if
 * the presenter is detached, the view reports ready, or another AutoDismissDialog is showing;
 * detach removes pending prompts.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belvalin.alive.GcmNannyService;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.dialog.prompt.RatingDialog;
import com.belvalin.dialog.prompt.ShareDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.MainView;

public class MainDialogPresenter extends BasePresenter<MainView> {
    /**
     * Attached and detached together with this presenter; it answers isNeedRating and isNeedShare.
     */
    private ShareRatingPresenter shareRatingPresenter;
    private Handler handler;

    public MainDialogPresenter() {
        shareRatingPresenter = new ShareRatingPresenter();
        handler = new Handler(Looper.getMainLooper());
    }

    private void scheduleRatingDialog() {
        // The skip conditions are checked when the runnable fires, not when it is scheduled;
        // failures while showing are logged so a delayed prompt cannot crash the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldSkipDialog() || AutoDismissDialog.isAnyShowing()) {
                    return;
                }
                try {
                    showRatingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000L);
    }

    private void showRatingDialog() {
        RatingDialog ratingDialog = new RatingDialog(getContext());
        // Pressing OK asks the main view to show its content.
        ratingDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().showContent();
            }
        });
        ratingDialog.show();
    }

    private boolean shouldSkipDialog() {
        // Any one of these conditions suppresses a pending prompt, so prompts appear only while
        // the view reports not ready.
        return getContext() == null || getView() == null || getView().isReady();
    }

    private void scheduleShareDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldSkipDialog() || AutoDismissDialog.isAnyShowing()) {
                    return;
                }

                new ShareDialog(getContext()).show();
            }
        }, 10000L);
    }

    @Override
    public void attach(Context context, MainView view) {
        super.attach(context, view);

        shareRatingPresenter.attach(context, view);
    }

    @Override
    public void detach() {
        super.detach();

        shareRatingPresenter.detach();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A failure to start the keep-alive service is logged and ignored.
     */
    public void startKeepAliveService() {
        try {
            getContext().startService(new Intent(getContext(), GcmNannyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void increaseAppStartCount() {
        // The reset comes before the increments, so the first start of a new install is still
        // counted.
        if (AppSettings.getInstance().isNewAppInstalled()) {
            shareRatingPresenter.resetShareCount();
            shareRatingPresenter.resetRatingCount();
        }
        shareRatingPresenter.addShareCount();
        shareRatingPresenter.addRatingCount();
    }

    public void shouldShowShareOrRatingDialog() {
        if (shareRatingPresenter.isNeedRating()) {
            scheduleRatingDialog();
        } else if (shareRatingPresenter.isNeedShare()) {
            scheduleShareDialog();
        }
    }

}
