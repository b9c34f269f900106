/*
 * Builds the header part of a news detail screen as a vertical LinearLayout. Each subclass's
 * prepare calls this prepare first, which stores the item and the banner size, and then adds the
 * title and media rows, its own body, the like row, the ad slot, the related-news stub and the
 * no-comment view in that order. update rebinds those views and either loads the banner at once
 * or, when the ads config is lazy, only resizes its slot; scheduleAdLoad instead posts a delayed
 * check that loads ads when the quick view's web content fits on one screen. A main-looper handler
 * runs these delayed tasks, and release clears it and detaches the children.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvalin.ad.config.BannerAdConfig;
import com.belvalin.ad.config.BannerAdTag;
import com.belvalin.ad.config.view.AdViewHolder;
import com.belvalin.ad.config.listener.AdStateListener;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DetailAdsConfig;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderTopView;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.LikeAndSourceHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.MediaHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NewsTitleHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NoCommentView;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.RelativeNewsLayout;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ClipboardUtils;

import java.util.List;

public abstract class DetailHeaderView extends LinearLayout
{
    /**
     * Set by prepare and update; addTitleAndMedia and addLikeAndAds return early while it is null,
     * so prepare must get a non-null item before update, loadAds or the header getters are used.
     */
    protected NewsItem newsItem;

    /**
     * Child views created by the add methods; each stays null until the matching add method has
     * run.
     */
    AdHeaderView adView;
    LikeAndSourceHeaderView likeView;
    RelativeNewsLayout relatedNewsView;
    NewsTitleHeaderView titleView;
    MediaHeaderView mediaView;
    NoCommentView noCommentView;
    AdHeaderTopView topAdView;
    ViewStub relatedStub;
    //
    private FrameLayout adContainer;
    /**
     * Banner width and height in pixels, read in prepare; createAdLayoutParams sizes the ad with
     * them, so prepare must run before any ad layout work.
     */
    private int adWidth;
    private int adHeight;
    private AdStateListener adLoader;
    private AdViewHolder adHeaderController;
    //
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Screen Y above the bottom action bar, computed once in prepare; checkAdVisibility counts the
     * ad as seen only when its top lies strictly between 0 and this value.
     */
    private int visibleBottom = 0;
    /**
     * Once set by markAdShown, checkAdVisibility stops measuring the ad's position.
     */
    private boolean adShownOnScroll = false;
    /**
     * Gate for checkAdVisibility; while false, the check returns at once.
     */
    private boolean scrollCheckEnabled = false;
    private BannerAdTag adListener = new BannerAdTag()
    {
    };
    /**
     * Makes loadAds one-shot for the life of this header, so the immediate path in update and the
     * delayed task cannot both bind the ad.
     */
    private boolean adsRequested = false;
    /**
     * Posted by loadAds when the item asks for an immediate ad; it shows the holder's view and
     * calls resize(0) only if a holder with a view exists.
     */
    private Runnable showAdsTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (adHeaderController != null && adHeaderController.getView() != null)
            {
                adHeaderController.getView().setVisibility(View.VISIBLE);
                adHeaderController.resize(0);
            }
        }
    };
    /**
     * Posted three seconds after scheduleAdLoad; it does nothing without a quick view, so it only
     * loads ads in subclasses that return one from getDetailQuickView.
     */
    Runnable loadAdsTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (getDetailQuickView() == null)
            {
                return;
            }

            // Loads only when the web content is no taller than the screen: 1500 px of content on
            // a 1920 px screen loads ads, 2500 px does not.
            if (getDetailQuickView().getWebViewHeight() <= DeviceInfo.getScreenHeight(getContext()))
            {
                loadAds();
            }
        }
    };

    public DetailHeaderView(Context context)
    {
        super(context);
    }

    public DetailHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Puts the ad holder's view into adContainer when showing and it has no parent yet, centres
     * it, and sets its height. When showing, or when the current height is above a 10 dp
     * threshold, the height becomes the full banner height; otherwise it becomes the threshold. At
     * density 3 the threshold is 30 px: a hidden slot already at 250 px gets the banner height,
     * one at 20 px is set to 30 px.
     */
    private void updateAdLayout(boolean toShow)
    {
        if (adHeaderController == null || adHeaderController.getView() == null)
        {
            return;
        }

        if (toShow && adHeaderController.getView().getParent() == null)
        {
            adContainer.removeAllViews();
            adContainer.addView(adHeaderController.getView(), createAdLayoutParams());
        }
        // Falls back to fresh centred params when the view has none yet, so the height can always
        // be written.
        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adHeaderController.getView().getLayoutParams();
        if (adParams != null)
        {
            adParams.gravity = Gravity.CENTER;
        }
        else
        {
            adParams = createAdLayoutParams();
        }

        int threshold = DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 10);
        if (toShow || adParams.height > threshold)
        {
            adParams.height = adHeight;
        }
        else
        {
            adParams.height = threshold;
        }
        adHeaderController.getView().setLayoutParams(adParams);
    }

    /////////////////////////add header subviews//////////////////////////

    private void addAdHeaderView()
    {
        adView = new AdHeaderView(getContext());
        addView(adView);
    }

    private void addNoCommentView()
    {
        noCommentView = new NoCommentView(getContext());
        noCommentView.setVisibility(GONE);
        addView(noCommentView);
    }

    private void addRelatedStub()
    {
        // A ViewStub keeps the related-news layout uninflated until inflateRelatedNews; margins
        // are 10 dp top, 12 dp on each side and 15 dp bottom.
        relatedStub = new ViewStub(getContext(), R.layout.detail_related_news_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceInfo.dpToPx(getContext(), 10);
        layoutParams.leftMargin = DeviceInfo.dpToPx(getContext(), 12);
        layoutParams.rightMargin = DeviceInfo.dpToPx(getContext(), 12);
        layoutParams.bottomMargin = DeviceInfo.dpToPx(getContext(), 15);
        addView(relatedStub, layoutParams);
    }

    private void preloadAds()
    {
        BannerAdConfig.getInstance().preload();
    }

    private FrameLayout.LayoutParams createAdLayoutParams()
    {
        FrameLayout.LayoutParams targetParams = new FrameLayout.LayoutParams(adWidth, adHeight);
        targetParams.gravity = Gravity.CENTER;
        return targetParams;
    }

    /**
     * Adds the title row and then the media row for the current item. The title is hidden when its
     * text is empty or the item is funny; a long press copies the title in bold plus the source
     * name as an HTML string, and returns false so the long click is not consumed.
     */
    protected void addTitleAndMedia()
    {
        if (newsItem == null)
        {
            return;
        }

        // title
        titleView = NewsTitleHeaderView.inflate3(this, newsItem.title);
        addView(titleView);
        if (TextUtils.isEmpty(titleView.getText()) || newsItem.isFunny())
        {
            titleView.setVisibility(View.GONE);
        }
        titleView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                String data = String.format("<b>%s</b><br><br>%s", newsItem.title, newsItem.getSourceName());
                ClipboardUtils.getInstance().copyText(getContext(), data);
                return false;
            }
        });

        // media
        mediaView = new MediaHeaderView(getContext(), newsItem);
        addView(mediaView);
    }

    /**
     * Hook for the article body; subclasses that have one add it between the title/media rows and
     * the like row.
     */
    protected void addBody()
    {

    }

    /**
     * Adds the like row with a 20 dp bottom margin, then places the ad slot before or after the
     * related-news stub. With the banner first the order is like, ad, related, and the preload
     * follows the stub; otherwise it is like, related, ad with 12 dp side and 6 dp top and bottom
     * margins, and the preload comes before the stub. Either way preload runs once and the
     * no-comment view is added last.
     */
    protected void addLikeAndAds()
    {
        if (newsItem == null)
        {
            return;
        }

        // like
        likeView = new LikeAndSourceHeaderView(getContext());
        LinearLayout.LayoutParams likeLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        likeLp.bottomMargin = DeviceInfo.dpToPx(getContext(), 20);
        addView(likeView, likeLp);

        // the ad view goes before or after the related news, depending on config
        final boolean isAfter = !DetailAdsConfig.getInstance().isBannerFirst();
        if (isAfter)
        {
            preloadAds();
        }
        else
        {
            addAdHeaderView();
        }

        // related news
        addRelatedStub();

        if (isAfter)
        {
            addAdHeaderView();
            int left = DeviceInfo.dpToPx(getContext(), 12);
            // Vertical ad margin is half the side margin: 12 dp at density 3 gives 36 px sides and
            // 18 px top and bottom.
            int top = left / 2;
            adView.setMargin(left, top, left, top);
        }
        else
        {
            preloadAds();
        }

        // no-comment view
        addNoCommentView();
    }

    /**
     * Called while the page scrolls; marks the ad as shown the first time its top edge lands
     * inside the visible area above the action bar.
     */
    public void checkAdVisibility()
    {
        if (!scrollCheckEnabled || adShownOnScroll)
        {
            return;
        }

        if (adHeaderController != null && adHeaderController.getView() != null)
        {
            int[] location = new int[2];
            adHeaderController.getView().getLocationOnScreen(location);
            if (location[1] < visibleBottom && location[1] > 0)
            {
                markAdShown();
            }
        }
    }

    protected void checkPromotion()
    {
        PromotionPresenter.isPromotionUser(getContext());
    }

    /**
     * Subclasses call this first and then add their views, because the add methods read newsItem
     * and the ad size set here.
     */
    public void prepare(NewsItem newsItem)
    {
        this.newsItem = newsItem;
        if (visibleBottom == 0)
        {
            // Example: a 1920 px screen with a 150 px action bar gives 1770; only computed while
            // still 0, so a reused header keeps its first value.
            visibleBottom = DeviceInfo.getScreenHeight(BelvaLinApp.getInstance()) - getResources().getDimensionPixelOffset(R.dimen.news_detail_bottom_action_height);
        }
        // getBannerSizes holds the width at index 0 and the height at index 1.
        adWidth = BannerAdConfig.getInstance().getBannerSizes()[0];
        adHeight = BannerAdConfig.getInstance().getBannerSizes()[1];
    }

    /////////////////////////////update data////////////////////////////////

    public void showRelatedNews(List<NewsItem> relatedList, NewsItem oldItem, RelativeNewsLayout.RelatedItemListener listener)
    {
        // Inflates the stub on first use; later calls reuse the same layout and only replace its
        // data and click listener.
        if (relatedNewsView == null)
        {
            inflateRelatedNews();
        }
        if (relatedNewsView != null)
        {
            relatedNewsView.setData(relatedList, oldItem);
            relatedNewsView.setOnItemClickListener(listener);
        }
    }

    /**
     * Needs mediaView and likeView, so prepare must have been called with a non-null item. A lazy
     * ads config only adjusts the ad slot here and leaves loading to the delayed task from
     * scheduleAdLoad; otherwise ads load now.
     */
    public void update(NewsItem newsItem)
    {
        this.newsItem = newsItem;
        mediaView.bind(this.newsItem);
        likeView.bind(getContext(), this.newsItem);

        if (topAdView != null)
        {
            topAdView.bind(this.newsItem);
        }

        if (DetailAdsConfig.getInstance().isLazy())
        {
            updateAdLayout(false);
        }
        else
        {
            loadAds();
        }
    }

    public void updateLike(NewsItem newsItem)
    {
        if (likeView != null)
        {
            likeView.bindAndShow(newsItem);
        }
    }

    public void markAdShown()
    {
        adShownOnScroll = true;
    }

    ///////////////////////////visibility and ad/////////////////////////////

    public int getAdHeight()
    {
        // Returns 0 when there is no ad view, and the measured height otherwise, which is 0 before
        // layout.
        if (adView != null)
        {
            return adView.getHeight();
        }
        return 0;
    }

    /**
     * Sum of web content, ad, shown title and media, like row and top ad heights. It reads the
     * quick view without a null check, so it only works on headers whose getDetailQuickView
     * returns a view; headers without one override it.
     */
    public int getArticleAreaHeight()
    {
        int result = 0;
        result += getDetailQuickView().getWebViewHeight();
        result += getAdHeight();
        result += getTitleAndMediaHeight();
        result += getLikeLayoutHeight();
        result += getTopAdLayoutHeight();
        return result;
    }

    /**
     * Base headers have no quick view; a null here also turns off the delayed ad check and the
     * lifecycle forwarding to it.
     */
    public QuickView getDetailQuickView()
    {
        return null;
    }

    public int getLikeLayoutHeight()
    {
        if (likeView != null)
        {
            return likeView.getHeight();
        }
        return 0;
    }

    public LikeAndSourceHeaderView getNewsLikeView()
    {
        return likeView;
    }

    public MediaHeaderView getNewsSubscribeView()
    {
        return mediaView;
    }

    public NoCommentView getNoCommentView()
    {
        return noCommentView;
    }

    public OriginNewsView getOriginWebDetailView()
    {
        return null;
    }

    public RelativeNewsLayout getRelatedNewsView()
    {
        return relatedNewsView;
    }

    /**
     * Counts a row only when isShown, so hidden title or media rows add nothing.
     */
    public int getTitleAndMediaHeight()
    {
        int result = 0;
        if (titleView != null && titleView.isShown())
        {
            result += titleView.getHeight();
        }
        if (mediaView != null && mediaView.isShown())
        {
            result += mediaView.getHeight();
        }
        return result;
    }

    public NewsTitleHeaderView getTitleView()
    {
        return titleView;
    }

    public int getTopAdLayoutHeight()
    {
        if (topAdView != null)
        {
            return topAdView.getHeight();
        }
        return 0;
    }

    /**
     * Binds the ad view to the item once; it needs addLikeAndAds to have created adView and a
     * non-null item. An immediate ad is shown through a posted task after the current UI work;
     * otherwise only the slot size is set.
     */
    public void loadAds()
    {
        if (adsRequested)
        {
            return;
        }
        Log.e("", "### ====> loadAdsForDetailPage ");
        adsRequested = true;
        adView.bind(newsItem);

        if (newsItem.showAdImmediately)
        {
            handler.post(showAdsTask);
        }
        else
        {
            updateAdLayout(false);
        }
    }

    /**
     * Needs noCommentView, which release sets to null.
     */
    public void reloadNoComment()
    {
        noCommentView.hideLoading();
    }

    public void resetHeader()
    {

    }

    /**
     * Needs the like and no-comment views from prepare; reveals the no-comment view in its loading
     * state.
     */
    public void showNoComment()
    {
        likeView.showDelayed();
        noCommentView.setVisibility(VISIBLE);
        noCommentView.setTvText();
        noCommentView.showLoading();
    }

    public void hideNoComment()
    {
        if (noCommentView != null)
        {
            noCommentView.setVisibility(GONE);
        }
    }

    /**
     * Posts the ad check to run in three seconds; cancelAdLoad removes it if it has not run yet.
     */
    public void scheduleAdLoad()
    {
        handler.postDelayed(loadAdsTask, 3000L);
    }

    public void cancelAdLoad()
    {
        handler.removeCallbacks(loadAdsTask);
    }

    final public void showHeaderViews()
    {
        likeView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
    }

    public void refreshVisibility()
    {

    }

    /**
     * A ViewStub can be inflated only once, so the null check keeps this to a single inflate.
     */
    public void inflateRelatedNews()
    {
        if (relatedNewsView == null)
        {
            relatedNewsView = (RelativeNewsLayout) relatedStub.inflate();
        }
    }

    ///////////////////////////life cycle events/////////////////////////////

    public void onResume()
    {
        if (getDetailQuickView() != null)
        {
            getDetailQuickView().onResume();
        }
        if (getOriginWebDetailView() != null)
        {
            getOriginWebDetailView().onResume();
        }
        if (adHeaderController != null)
        {
            adHeaderController.show();
        }
        if (adLoader != null)
        {
            adLoader.onAdLoaded();
        }
    }

    /**
     * Mirrors onResume for pause, in the same order.
     */
    public void onPause()
    {
        if (getDetailQuickView() != null)
        {
            getDetailQuickView().onPause();
        }
        if (getOriginWebDetailView() != null)
        {
            getOriginWebDetailView().onPause();
        }
        if (adHeaderController != null)
        {
            adHeaderController.hide();
        }
        if (adLoader != null)
        {
            adLoader.onAdClicked();
        }
    }

    /**
     * Removes every pending handler task first so neither ad task runs against a torn-down header,
     * then releases and detaches children, empties the ad container, notifies and destroys the ad
     * objects and finally removes all views. After this noCommentView is null, so reloadNoComment
     * and showNoComment can no longer be called.
     */
    public void release()
    {
        handler.removeCallbacksAndMessages(null);
        removeCallbacks(showAdsTask);
        if (titleView != null)
        {
            removeView(titleView);
        }
        if (relatedNewsView != null)
        {
            relatedNewsView.release();
            removeView(relatedNewsView);
        }
        if (adView != null)
        {
            adView.clear();
            removeView(adView);
        }
        if (likeView != null)
        {
            likeView.cancelPending();
        }
        if (noCommentView != null)
        {
            removeView(noCommentView);

            if (noCommentView != null)
            {
                noCommentView.setCommentActionListener(null);
                noCommentView.setTag("clear");
                noCommentView = null;
            }
        }
        if (topAdView != null)
        {
            topAdView.clear();
        }
        if (adContainer != null)
        {
            adContainer.removeAllViews();
        }
        if (adLoader != null)
        {
            adLoader.onAdClosed();
        }
        if (adHeaderController != null)
        {
            adHeaderController.destroy();
        }
        removeAllViews();
    }

    //////////////////////////listeners/////////////////////////////////////////

    public void setLikeListener(LikeAndSourceHeaderView.LikeListener listener)
    {
        if (likeView != null)
        {
            likeView.setLikeListener(listener);
        }
    }

    /**
     * No-op here; headers with a quick view pass the listener to it.
     */
    public void setNewsActionListener(QuickView.QuickViewListener listener)
    {
    }

    /**
     * Updates the title text and rebinds the media row, each only if it exists.
     */
    public void setNewsTitle(NewsItem newsItem)
    {
        if (titleView != null)
        {
            titleView.setNewsTitle(newsItem.title);
        }
        if (mediaView != null)
        {
            mediaView.bind(newsItem);
        }
    }

    public void setNoCommentListener(NoCommentView.CommentActionListener listener)
    {
        if (noCommentView != null)
        {
            noCommentView.setCommentActionListener(listener);
        }
    }

    /**
     * No-op here; headers with an origin view pass the listener to it.
     */
    public void setOriginWebListener(OriginNewsView.OriginWebListener listener)
    {

    }

    /**
     * No-op here; headers with a quick/origin switch store the mode.
     */
    public void setQuickViewStatus(boolean defaultMode)
    {

    }
}
