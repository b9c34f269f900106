/*
 * Holds the views of one inflated news card and binds a NewsItem to them. bind shows the given
 * drawable as a placeholder, loads the first image over it, sets the title, and writes an
 * underlined settings label in the app's chosen language. show and hide toggle visibility; the
 * activity attaches click handlers to the root and the settings text.
 */
package com.belvalin.push.lockscreen;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.LocaleUtils;
import com.belvalin.res.R;
import com.belvalin.widgets.image.NewsRoundImageView;

public class LockScreenNewsView {
    private View rootView;
    private NewsRoundImageView newsImage;
    private TextView titleText;
    private TextView settingText;

    public LockScreenNewsView(View root) {
        rootView = root;
        newsImage = (NewsRoundImageView)rootView.findViewById(R.id.news_image);
        titleText = (TextView) rootView.findViewById(R.id.news_title);
        settingText = (TextView) rootView.findViewById(R.id.go_setting_tv);
    }

    public View getRootView() {
        return rootView;
    }

    public void bind(NewsItem newsItem, int backgroundId) {
        newsImage.setImageResource(backgroundId);
        titleText.setText(newsItem.title);

        // Without images, the placeholder drawable stays.
        if (newsItem.images != null && newsItem.images.size() > 0) {
            ImageDisplayer.getInstance().showWithOptions(newsItem.images.get(0).url, newsImage, ImageOptions.getDefaultOptions());
        }

        if (null != rootView) {
            Context context = rootView.getContext();
            LanguageManager languageManager = LanguageManager.getInstance();
            // The locale is applied to the context before getString, so the label follows the
            // language chosen in LanguageManager.
            LocaleUtils.setLocale(context, languageManager.getLanguage(context));
            settingText.setText(Html.fromHtml("<u>" + context.getString(R.string.setting) + "</u>"));
        }
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public View getSettingText() {
        return settingText;
    }
}
