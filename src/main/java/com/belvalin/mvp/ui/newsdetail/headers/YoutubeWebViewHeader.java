/*
 * Header for YouTube items that answers NewsWebView callbacks, all of them empty. The media row is
 * hidden and the title kept; the article height is the web view's height, or 1 when there is no
 * web view, and release clears the web view after the base teardown.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.widgets.web.NewsWebView;

public class YoutubeWebViewHeader extends DetailHeaderView implements NewsWebView.WebViewListener
{
    /**
     * May be null; getArticleAreaHeight and release both check for that.
     */
    NewsWebView webView;

    public YoutubeWebViewHeader(Context context)
    {
        super(context);
    }

    public YoutubeWebViewHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void onEnterFullscreen()
    {

    }

    @Override
    protected void addTitleAndMedia()
    {
        super.addTitleAndMedia();
        mediaView.setVisibility(GONE);
    }

    /**
     * Uses the web view's height when present; the fallback of 1 avoids the base sum, which reads
     * a quick view this header does not have.
     */
    @Override
    public int getArticleAreaHeight()
    {
        if (webView != null)
        {
            return webView.getHeight();
        }
        return 1;
    }

    public void onExitFullscreen()
    {

    }

    @Override
    public void onPageStarted(WebView v, String url)
    {

    }

    @Override
    public void prepare(NewsItem newsItem)
    {
        super.prepare(newsItem);
        addTitleAndMedia();
        addLikeAndAds();
    }

    @Override
    public void resetHeader()
    {
        mediaView.setVisibility(GONE);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The base release has already removed all child views; the web view is then also removed and
     * cleared.
     */
    @Override
    public void release()
    {
        super.release();
        if (webView != null)
        {
            removeView(webView);
            webView.clearAll();
        }
    }

    @Override
    public void onPageFinished(WebView v, String url)
    {

    }

    @Override
    public void onProgressChanged(WebView v, int progress)
    {

    }

    @Override
    public void onLoadError()
    {

    }

    @Override
    public void onLoadEnd()
    {

    }
}
