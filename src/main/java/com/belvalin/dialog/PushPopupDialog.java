/*
 * A non-cancelable popup for a pushed news item, created only through newInstance and filled and
 * shown by showPushNews. It shows the item's image and title, with a play icon for YouTube news.
 * Opening the item (by tapping the content or confirm) or declining both dismiss the popup, report
 * the choice to the optional listener with the stored position, and log "push_popup_click" to
 * Flurry and AnalyticsEvents. Only opening starts the intent's activity.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.widgets.image.TopCenterCropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class PushPopupDialog extends AutoDismissDialog {

    /**
     * Caller-supplied index passed back unchanged through OnPopupActionListener.onResult.
     */
    private int position;
    private OnPopupActionListener listener;

    private PushPopupDialog(Context context) {
        this(context, R.style.share_dialog_style);

    }

    private PushPopupDialog(Context context, int theme) {
        super(context, theme);
    }

    public static PushPopupDialog newInstance(Context context) {
        return new PushPopupDialog(context);
    }

    /**
     * Order: dismiss, notify the listener with true, log "yes", then start the activity built by
     * the caller.
     */
    private void onNewsClicked(String pushId,Intent intent) {
        dismiss();
        if (listener != null) {
            listener.onResult(true, position);
        }
        trackClick(pushId, "yes");
        getContext().startActivity(intent);
    }

    /**
     * Sends the same push_id and click_type pair to both analytics back ends, as a Map for Flurry
     * and as a Bundle for AnalyticsEvents.
     */
    private void trackClick(String pushId, String content) {
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("push_id", pushId);
        articleParams.put("click_type", content);
        FlurryAgent.logEvent("push_popup_click", articleParams);

        Bundle bundle = new Bundle();
        bundle.putString("push_id", pushId);
        bundle.putString("click_type", content);
        AnalyticsEvents.logEvent("push_popup_click", bundle);

    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Inflates the layout on every call and shows the dialog itself, so callers should not call
     * show again. pushId comes from the intent, while the title, image URL and flags come from
     * extras.
     */
    public void showPushNews(Bundle extras,final Intent intent) {
        setContentView(R.layout.dialog_push_pop_news);
        final String pushId=intent.getStringExtra("push_id");
        boolean previewVersion = extras.getBoolean("preview", false);
        String newsTitle = extras.getString("title", "");
        // A preview push gets a literal prefix: "Breaking" becomes "<P>Breaking".
        newsTitle = previewVersion ? "<P>" + newsTitle : newsTitle;
        String newsImgUrl = extras.getString("img_url");
        TopCenterCropImageView imageView = (TopCenterCropImageView) findViewById(R.id.iv_popup_news_image);
        ImageLoader.getInstance().displayImage(newsImgUrl, imageView, ImageOptions.getRotatingColorOptions());

        TextView titleTV = (TextView) findViewById(R.id.tv_popup_news_title);
        titleTV.setText(newsTitle);

        boolean isYoutubeNews = extras.getBoolean("youtube_news", false);
        findViewById(R.id.news_content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewsClicked(pushId,intent);
            }
        });
        findViewById(R.id.tv_popup_news_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewsClicked(pushId,intent);
            }
        });
        findViewById(R.id.tv_popup_news_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick(pushId, "no");
                dismiss();
                if (listener != null) {
                    listener.onResult(false, position);
                }
            }
        });
        if (isYoutubeNews) {
            View playIcon = findViewById(R.id.news_play_icon);
            playIcon.setVisibility(View.VISIBLE);
        }
        // Back presses cannot close the popup, so it ends only through the open or cancel
        // handlers.
        this.setCancelable(false);
        show();
    }

    public void setListener(OnPopupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        Window window = this.getWindow();
        // Full width, height fitted to the content, centred.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    public interface OnPopupActionListener {
        /**
         * checked is true when the user opened the news and false when the user declined.
         */
        void onResult(boolean checked, int position);
    }
}
