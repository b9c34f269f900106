/*
 * Shows a feedback dialog for a news item and sends the chosen reason to the article reaction API.
 * showFeedback is the entry point. Ads get a single preselected "not interesting" option that goes
 * through dislikeArticle. Other items get a multi-select list whose selection buildReasonJson
 * turns into a reason string, which submitFeedback then sends. Both paths, on success, log a
 * Shield event, post an ArticleHolder on the default EventBus and show a toast. Every path needs
 * the context given to the constructor, and the result callbacks show nothing when it is null.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.dialog.CustomListDialog;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleReactionApi;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedbackPresenter {

    ArticleReactionApi reportService = ApiFactory.createArticleReactionApi();
    NewsActionPresenter actionPresenter = new NewsActionPresenter();
    Context context;

    public NewsFeedbackPresenter(Context context) {
        this.context = context;
        // The action presenter is attached with this presenter's context and a null view.
        actionPresenter.attach(this.context, null);
    }

    private void dislikeArticle(final NewsItem newsItem) {
        reportService.loadTopicInfo(newsItem.newsId, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean success) {
                // Once the context is gone the result is dropped without any toast or event.
                if (context == null) return;
                if (success != null && success) {
                    // On success the logged reason is the localized "topic not interesting" text,
                    // not a numeric code as in submitFeedback.
                    logShield(context.getString(R.string.topic_not_interesting));
                    postDislikeEvent(newsItem);
                } else {
                    ToastUtils.showShortToast(context, R.string.feedback_failed);
                    return;
                }
                ToastUtils.showShortToast(context, R.string.feedback_success);
            }
        });
    }


    private void submitFeedback(final NewsItem newsItem, final SparseArray<String> feedbackIds, final int pos) {
        final String reason = buildReasonJson(feedbackIds);
        reportService.unlikeArticle(newsItem, newsItem.tagJson, reason, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean success) {
                // A null result counts as failure and a null error as code 0, so a failed call
                // with no error object still shows the failure toast.
                success = success != null ? success : false;
                if (context != null) {
                    int errorCode = error != null ? error.code : 0;
                    // The reason is logged before the result is checked, so a Shield event is
                    // recorded for failed submissions too.
                    logShield(reason);
                    // Error code 20007 is handled like success: the event is still posted, the
                    // statistics are sent and the success toast is shown.
                    if (!success && errorCode != 20007) {
                        ToastUtils.showShortToast(context, R.string.feedback_failed);
                        return;
                    }
                    postDislikeEvent(newsItem);
                    sendFeedbackStatistics(newsItem.newsId, feedbackIds);
                    ToastUtils.showShortToast(context, R.string.feedback_success);
                }
            }
        });
    }

    private void logShield(String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("reason", reason);
        FlurryAgent.logEvent("Shield", params);
        AnalyticsEvents.shield(reason);
    }

    private void sendFeedbackStatistics(String articleId, SparseArray<String> feedbackIds) {
        LogManager.getInstance().logNow(ActionEvents.notInterestingEvent(articleId, feedbackIds));
    }

    private void postDislikeEvent(NewsItem newsItem) {
        ArticleHolder holder = new ArticleHolder(newsItem);
        // The holder is marked with index 8 before it goes to ArticleHolder subscribers on the
        // default bus.
        holder.index = 8;
        EventBus.getDefault().post(holder);
    }

    private void showFeedbackDialog(final NewsItem newsItem, final int pos) {
        final List<String> feedbackOptions = buildFeedbackOptions(newsItem);

        final CustomListDialog feedbackDialog = new CustomListDialog(context, R.style.news_feedback_dialog_style);
        feedbackDialog.addItems(feedbackOptions);
        feedbackDialog.setConfirmText(R.string.ok);
        // Several options can be ticked and the cancel button is hidden, so the selection is
        // submitted through the confirm button, which passes the selected entries to
        // submitFeedback.
        feedbackDialog.enableMultiSelect();
        feedbackDialog.hideCancelButton();
        feedbackDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback(newsItem, feedbackDialog.getSelectedItems(), pos);
                feedbackDialog.dismiss();
            }
        });
        feedbackDialog.show();
    }

    private List<String> buildFeedbackOptions(NewsItem item) {
        List<String> feedbackOptions = new ArrayList<>();
        feedbackOptions.add(context.getString(R.string.news_repeat));
        feedbackOptions.add(context.getString(R.string.bad_news));
        // The third option carries the item's url appended directly after the source label.
        feedbackOptions.add(context.getString(R.string.news_source) + item.url);
        feedbackOptions.add(context.getString(R.string.topic_not_interesting));
        return feedbackOptions;
    }

    private void showNotInterestedDialog(final NewsItem newsItem, final int pos) {
        List<String> feedbackOptions = new ArrayList<>();
        feedbackOptions.add(context.getString(R.string.topic_not_interesting));
        final CustomListDialog feedbackDialog = new CustomListDialog(context, R.style.news_feedback_dialog_style);
        // The single option starts selected, so confirming needs no tap on the list; the dialog is
        // dismissed before dislikeArticle runs.
        feedbackDialog.selectedPosition = 0;
        feedbackDialog.addItems(feedbackOptions);
        feedbackDialog.setConfirmText(R.string.ok);
        feedbackDialog.hideCancelButton();
        feedbackDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
                dislikeArticle(newsItem);
            }
        });
        feedbackDialog.show();
    }

    /**
     * Each entry becomes its key followed by ";", and keys of 2 or more also get ":" and their
     * value before the semicolon. For keys 0 and 2 with value "x" the result is {
     * "reason":"0;2:x;" } with a trailing space, and an empty array gives an empty reason.
     */
    public String buildReasonJson(SparseArray feedbacks) {
        StringBuilder reason = new StringBuilder();
        for (int i = 0; i < feedbacks.size(); i++) {
            int key = feedbacks.keyAt(i);
            reason.append(key);
            if (key >= 2) {
                reason.append(":").append(feedbacks.get(key));
            }
            reason.append(";");
        }
        return "{ \"reason\":\"" + reason.toString() + "\" } ";
    }

    public void showFeedback(NewsItem newsItem, int pos) {
        // Ads only offer the not-interesting option; any other item gets the full multi-select
        // list.
        if (newsItem.isAd()) {
            showNotInterestedDialog(newsItem, pos);
        } else {
            showFeedbackDialog(newsItem, pos);
        }
    }
}
