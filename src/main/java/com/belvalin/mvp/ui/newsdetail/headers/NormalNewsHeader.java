/*
 * Shows an ordinary article with two pooled web views in its body, an OriginNewsView and a
 * QuickView, and quickViewMode chooses which one is visible. scheduleAdLoad switches to the quick
 * view and starts the base delayed ad check; cancelAdLoad switches to the origin view and hides
 * the title and media rows; refreshVisibility reapplies the current mode. updateMediaVisibility
 * sets the media row from the item kind, type 11 and the mode. release runs the base teardown
 * first and then releases both web views.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.utils.NewsWebViewPool;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;

public class NormalNewsHeader extends DetailHeaderView
{
    private OriginNewsView originView;
    private QuickView quickView;
    private boolean quickViewMode = true;

    public NormalNewsHeader(Context context)
    {
        super(context);
    }

    public NormalNewsHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * True only for items whose type is 11; those items keep the media row hidden and never show
     * the no-comment view.
     */
    private boolean getAdHeaderVisible()
    {
        return newsItem.type == 11;
    }

    /**
     * True for items that are neither video nor joke and not type 11, while in quick view mode.
     */
    private boolean getNoCommentViewVisible()
    {
        return !newsItem.isVideoOrJoke() && !getAdHeaderVisible() && quickViewMode;
    }

    ////////////////////////////////common process//////////////////////////////////////

    private void updateMediaVisibility()
    {
        boolean showNoCommentView = getNoCommentViewVisible();
        if (!showNoCommentView)
        {
            if (newsItem.boolFlag == null && !getAdHeaderVisible())
            {
                mediaView.updateSubscribeVisibility();
            }
            // reset default visibility
            if (quickViewMode && !newsItem.isVideoOrJoke() && !getAdHeaderVisible())
            {
                mediaView.setVisibility(View.VISIBLE);
            }
            else
            {
                mediaView.setVisibility(View.GONE);
            }
        }
        else
        {
            mediaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the title, media, like, ad, no-comment and origin views to exist; only the
     * related-news and quick views are null-checked.
     */
    private void hideAllViews()
    {
        titleView.setVisibility(View.GONE);
        mediaView.setVisibility(View.GONE);
        likeView.setVisibility(View.GONE);
        if (relatedNewsView != null)
        {
            relatedNewsView.setVisibility(View.GONE);
        }
        adView.setVisibility(View.GONE);
        noCommentView.setVisibility(View.GONE);
        originView.setVisibility(View.GONE);

        if (quickView != null)
        {
            quickView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the promotion check after the title and media rows and before the body, then adds the
     * like and ad rows.
     */
    @Override
    public void prepare(NewsItem newsItem)
    {
        super.prepare(newsItem);

        addTitleAndMedia();
        checkPromotion();
        addBody();
        addLikeAndAds();
    }

    /**
     * The base update rebinds media and like and handles ads first; then both web views get the
     * new item and the media row is recomputed.
     */
    @Override
    public void update(NewsItem newsItem)
    {
        super.update(newsItem);
        quickView.setNewsItem(this.newsItem);
        originView.setNewsItem(this.newsItem);
        updateMediaVisibility();
    }

    ////////////////////////////////////quick view and origin view//////////////////////////////////////////////

    @Override
    protected void addBody()
    {
        originView = NewsWebViewPool.obtainOriginView();
        originView.setNewsItem(newsItem);
        originView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addView(originView);

        quickView = NewsWebViewPool.obtainQuickView();
        quickView.setNewsItem(newsItem);
        quickView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addView(quickView);
    }

    @Override
    public QuickView getDetailQuickView()
    {
        return quickView;
    }

    @Override
    public OriginNewsView getOriginWebDetailView()
    {
        return originView;
    }

    /**
     * Hides the whole header and leaves only the quick view, in its render-failed state.
     */
    @Override
    public void reloadNoComment()
    {
        super.reloadNoComment();
        hideAllViews();
        if (quickView != null)
        {
            quickView.setVisibility(View.VISIBLE);
            quickView.renderNewsFailed();
        }
    }

    /**
     * Shows the title unless the item is funny; unlike addTitleAndMedia it does not hide an empty
     * title.
     */
    @Override
    public void resetHeader()
    {
        if (!newsItem.isFunny())
        {
            titleView.setVisibility(View.VISIBLE);
        }

        updateMediaVisibility();
    }

    ////////////////////////////////////////////ad mode//////////////////////////////////////////////

    @Override
    public void scheduleAdLoad()
    {
        super.scheduleAdLoad();
        if (TextUtils.isEmpty(titleView.getText()) || newsItem.isFunny())
        {
            titleView.setVisibility(GONE);
        }
        else
        {
            titleView.setVisibility(View.VISIBLE);
        }

        originView.setVisibility(View.GONE);
        originView.onPause();

        if (quickView != null)
        {
            quickView.setVisibility(View.VISIBLE);
            quickView.onResume();
        }

        quickViewMode = true;
        updateMediaVisibility();
    }

    /**
     * Only hides the title and media rows and shows the origin view; the quick view stays as it is
     * until refreshVisibility hides it.
     */
    @Override
    public void cancelAdLoad()
    {
        super.cancelAdLoad();
        titleView.setVisibility(GONE);
        mediaView.setVisibility(GONE);
        originView.setVisibility(View.VISIBLE);
        originView.onResume();
        quickViewMode = false;
    }

    @Override
    public void refreshVisibility()
    {
        if (quickViewMode)
        {
            if (quickView != null)
            {
                quickView.setVisibility(View.VISIBLE);
            }
            originView.setVisibility(View.GONE);
        }
        else
        {
            originView.setVisibility(View.VISIBLE);
            if (quickView != null)
            {
                quickView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The base release has already removed all child views; the web views are then released and
     * the fields cleared, so the getters return null and later lifecycle calls skip them.
     */
    @Override
    public void release()
    {
        super.release();
        if (quickView != null)
        {
            removeView(quickView);
            quickView.release();
        }
        quickView = null;

        if (originView != null)
        {
            removeView(originView);
            originView.release();
        }
        originView = null;
    }

    @Override
    public void setNewsActionListener(QuickView.QuickViewListener listener)
    {
        if (quickView != null)
        {
            quickView.setNewsActionListener(listener);
        }
    }

    @Override
    public void setOriginWebListener(OriginNewsView.OriginWebListener listener)
    {
        if (originView != null)
        {
            originView.setOriginWebListener(listener);
        }
    }

    /**
     * Stores the mode only; views change on the next refreshVisibility or media visibility update.
     */
    @Override
    public void setQuickViewStatus(boolean defaultMode)
    {
        this.quickViewMode = defaultMode;
    }
}
