/*
 * The AsyncTask splits work across two threads. On the background thread it extracts plain text
 * from the item's source through HtmlTextExtractor and caches it in newsItem.mark. On the UI
 * thread it lazily inflates the summary stub and shows the text only when it is long enough. Each
 * step reads the activity through the weak reference and stops if the activity is gone or
 * finishing.
 */
package com.belvalin.mvp.ui.newsdetail.summary;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.html.HtmlTextExtractor;
import com.belvalin.mvp.ui.newsdetail.widgets.NewsTitleHeaderView;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;

/**
 * Loads the summary text in the background with loadSummary() and shows it
 * in the layout inflated from the summary stub with applySummary().
 */
public final class NewsSummaryTask extends WeakActivityTask<String> {

    /** The summary view to show the summary text. */
    private RelativeLayout summaryLayout;
    /**
     * Set only by inflateSummary(), so these stay null, and hasSummaryText() stays false, until
     * onPostExecute has run.
     */
    private TextView summaryText;
    private NewsTitleHeaderView titleHeader;
    private NewsItem newsItem;
    /**
     * The summaryLayout null check ensures this stub is inflated at most once.
     */
    private ViewStub summaryStub;

    public NewsSummaryTask(final NewsDetailActivity activity,
                           NewsItem newsItem,
                           ViewStub summaryStub) {
        super(activity);
        this.newsItem = newsItem;
        this.summaryStub = summaryStub;
    }

    /**
     * Finds the text and title views in the inflated layout and attaches an analytics click event
     * to the title.
     */
    private void inflateSummary() {
        NewsDetailActivity activity = activityRef.get();
        if(activity != null) {
            if(activity.isFinishing()) {
                return;
            }
            if(summaryLayout == null && summaryStub != null) {
                summaryLayout = (RelativeLayout) summaryStub.inflate();
                summaryText = (TextView) summaryLayout.findViewById(R.id.acticle_summary_tv);
                titleHeader = (NewsTitleHeaderView) summaryLayout.findViewById(R.id.summary_title_tv);

                titleHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("click_new_summary");
                    }
                });
            }
        }
    }

    /**
     * Runs on the background thread; the result is cached in newsItem.mark so later runs skip
     * extraction. It returns "" when the activity is gone or finishing.
     */
    protected String loadSummary(Void... params) {
        NewsDetailActivity activity = activityRef.get();
        if(activity != null) {
            if(!activity.isFinishing()) {
                if (TextUtils.isEmpty(newsItem.mark)) {
                    newsItem.mark = HtmlTextExtractor.extractText(newsItem.getSourceName());
                }
                return newsItem.mark;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * hide the summary view.
     */
    public void hide() {
        if (summaryLayout != null) {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * show or hide the summary based on it's text amount.
     * @param summaryString the summary; if the summary is too short, hide it.
     */
    protected void applySummary(String summaryString) {
        // Runs on the UI thread; when the origin load failed, the failure layout replaces the
        // summary step entirely.
        NewsDetailActivity activity = activityRef.get();
        if (activity != null) {
            if(activity.isFinishing()) {
                return;
            }
            try {
                inflateSummary();
                if (summaryLayout == null || activity.isFinishing() ||
                        newsItem == null) {
                    return;
                }
                if(activity.isOriginLoadFailed) {
                    activity.showOriginFailedLayout();
                    return;
                }
                // The limit counts bytes in the default charset, so 200 UTF-8 Chinese characters
                // (600 bytes) pass while 200 ASCII characters (200 bytes) are hidden.
                if (!TextUtils.isEmpty(summaryString) && summaryString.getBytes().length >= 500) {
                    summaryText.setText(summaryString);
                    titleHeader.setText(ClipboardUtils.getInstance().formatText(newsItem.title));
                    summaryLayout.setVisibility(View.VISIBLE);
                    activity.showSummaryAlphaView();
                } else {
                    summaryLayout.setVisibility(View.GONE);
                }
                if(activity.mProgressBar!= null)
                    activity.mProgressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers if summary view has a summary text.
     * @return true if the summary view shows a non-empty text.
     */
    public boolean hasSummaryText() {
        // hide() does not clear the text, so this still returns true after the layout is hidden.
        return summaryText != null && !TextUtils.isEmpty(summaryText.getText());
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadSummary(params);
    }

    @Override
    protected void onPostExecute(String result) {
        applySummary(result);
    }
}
