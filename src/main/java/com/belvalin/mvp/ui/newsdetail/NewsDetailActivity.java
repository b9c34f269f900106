/*
 * Shows one news article inside a list, either as an in-app quick view or as the original web
 * page, with hot comments, comments and related news below it and share, favorite and comment
 * controls around it. onViewsCreated reads the intent into newsItem and builds the presenters,
 * toolbar and share bar. onDataReady then builds the list and its header and starts the content
 * fetch or the origin view. Presenter callbacks such as onFetchedNewsContent, onFetchedComments
 * and onPostComment feed results back, and flags such as isQuickViewMode, isOriginMode,
 * isContentFetched and isCommentsFetched decide what clicks, tips and image loads may do. Delayed
 * steps run through mainHandler and messageHandler, which onDestroy clears before it releases
 * presenters, listeners and EventBus.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jsbridge.core.JsCallback;
import com.flurry.android.FlurryAgent;
import com.belvalin.BuildConfig;
import com.belvalin.adapters.list.CommentAdapter;
import com.belvalin.analytics.tracking.PendingEventCounter;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.analytics.model.IndexBox;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.ClickListener;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DetailAdsConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.dialog.comment.CommentDialog;
import com.belvalin.dialog.settings.FontSizeDialog;
import com.belvalin.event.NonBlankText;
import com.belvalin.facebook.User;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.log.event.EventFactory;
import com.belvalin.analytics.impression.ImpressionDispatcher;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.contract.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.NormalNewsHeader;
import com.belvalin.mvp.ui.newsdetail.presenter.DetailTipPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.ImagePreloader;
import com.belvalin.news.ReadRecorder;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.presenters.OriginNewsPresenter;
import com.belvalin.mvp.ui.newsdetail.presenters.QuickViewPresenter;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressTracker;
import com.belvalin.mvp.ui.newsdetail.scrollstate.ScrollPositionHelper;
import com.belvalin.mvp.ui.newsdetail.summary.NewsSummaryTask;
import com.belvalin.mvp.ui.newsdetail.tip.QuickChangeTip;
import com.belvalin.mvp.ui.newsdetail.tip.TopMarginTip;
import com.belvalin.mvp.ui.newsdetail.tip.TriangleTip;
import com.belvalin.mvp.ui.newsdetail.tracking2.DetailReadTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsDetailIntent;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.newsdetail.utils.ShareDialogHelper;
import com.belvalin.mvp.ui.newsdetail.utils.VideoPlayerHelper;
import com.belvalin.mvp.ui.newsdetail.widgets.HotCommentsView;
import com.belvalin.mvp.ui.newsdetail.widgets.LikeAndSourceHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NoCommentView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickViewController;
import com.belvalin.mvp.ui.newsdetail.widgets.RelativeNewsLayout;
import com.belvalin.mvp.ui.newsdetail.widgets.RightShareLayout;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.cache.QuickReadCache;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.FontSizeManager;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.SwipeBackHelper;
import com.belvalin.utils.statusbar.StatusBarUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.FallCelebrateLayout;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.widgets.ScrollBarListView;
import com.belvalin.widgets.SwipeBackLayout;
import com.belvalin.widgets.image.CircleImageView;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.web.NewsWebView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
public class NewsDetailActivity extends BaseLoginActivity implements NewsDetailView {

    public static final int VIEWSOURCE_CODE = 1234;
    // Message codes handled by messageHandler: MSG_SHOW_ARTICLE_VIDEO runs showContentHelper and
    // MSG_LOAD_BELOW_CONTENT runs onContentReady.
    public static final int MSG_SHOW_ARTICLE_VIDEO = 1;
    public static final int MSG_LOAD_BELOW_CONTENT = 2;
    // Passed unchanged to contentHelper.showVideo in showContentHelper.
    String sourceId;
    public ProgressBar mProgressBar;
    protected NewsItem newsItem;
    // Set by onOriginLoadFailed; while true, updateProgressBar keeps the bar hidden and
    // summaryView is told to show its failure state.
    public boolean isOriginLoadFailed;
    protected NewsDetailPresenter detailPresenter;
    protected ScrollBarListView commentListView;
    protected DetailHeaderView headerView;
    protected RightShareLayout shareLayout;
    // Overlay shown while content loads; fadeOutLoading fades it out and its end listener calls
    // showContent to reveal the list.
    protected LoadingImageView loadingImageView = null;
    // Bottom action bar; hideActionLayout makes it INVISIBLE, so it keeps its space, and
    // showActionLayout or showContentDelayed bring it back.
    protected View actionsLayout = null;
    protected RelativeLayout titleIconLayout;
    protected ImageView titleIconView;
    protected DetailTipPresenter tipPresenter;
    private CommentPresenter commentPresenter;
    private TextView toolbarTitleView;
    private RelativeLayout toolbarMediaLayout;
    private CircleImageView toolbarMediaIcon;
    private TextView toolbarMediaName;
    // Name of the Flurry timed event that onStop ends.
    private String readEventName = "readArticle";
    private ObjectAnimator fadeAnimator = null;
    // True from the start of a loading fade until hideLoading or reloadContent resets it;
    // fadeOutLoadingIfNeeded checks it so a running fade is not started again.
    private boolean isLoadingAnimating = false;
    private SwipeBackHelper swipeHelper = null;
    private ImageButton likeButton;
    private TextView likeTextView;
    private ImageView favoriteIconView;
    private View favoriteLayout;
    private TextView commentCountView;
    // Cleared when the content fetch returns null; while false, the comment bar ignores taps,
    // showContent leaves the action bar alone and trackRead sends nothing.
    private boolean isVisibleToUser = true;
    private RelativeLayout rootLayout = null;
    // Set in onDataReady; it is the base for read duration, the util_ms value in logQuickViewClick
    // and every read record.
    private long openTime = 0;
    // Together with hasCommented, makes onBackPressed call setResultAndFinish so the opener
    // receives the updated item.
    private boolean hasLiked = false;
    private boolean hasCommented = false;
    private FontSizeDialog settingsDialog;
    private ImageView quickViewToggleButton;
    private Menu optionsMenu;
    private CommentAdapter commentAdapter;

    // Set while shareLayout fades in or out and cleared by the animation end listener;
    // showShareLayout will not start a fade while it is set.
    boolean isAnimating = false;
    // Started by trackOpen in onResume and stopped with details by trackRead from onPause and
    // releaseResources.
    private DetailReadTracker readTracker = new DetailReadTracker();

    private HotCommentsView hotCommentsView;
    // Once hot comments arrive, their view is an extra list header, so scrollToSelectedComment
    // moves to row 2 instead of row 1.
    private boolean hasHotComments;

    private FallCelebrateLayout celebrateLayout;
    // Inflated at most once, by the first startCelebrateAnim call.
    private ViewStub celebrateStub;

    // Becomes true in fromOriginToHideQuickView once the original page is shown; exitQuickView
    // then hides the quick view instead of building a new summary controller.
    private boolean isOriginMode;
    // True while the article is read in quick view; it decides whether images load at once,
    // whether tips may appear and which way toggleQuickView switches.
    private boolean isQuickViewMode;
    // Last progress from updateOriginProgress; exitQuickView refreshes the progress bar only below
    // 100.
    private int originProgress;
    private View favoriteTipView;
    private TriangleTip favoriteTip;
    // Set when the comment bar is tapped before comments arrive; onCommentsLoaded then performs
    // the scroll and clears it.
    private boolean pendingScrollToComments = false;
    private TopMarginTip swipeTip;
    private View swipeBackTipView;
    private ViewStub quickChangeTipStub;
    private QuickChangeTip quickChangeTip;
    // Set by toggleQuickView; once true, showQuickChangeTip returns without showing the tip.
    private boolean isScrolledToTop;
    // True after the content fetch returned null; enterQuickView then only swaps the web views and
    // skips ads and video.
    private boolean isNewsMissing;
    // Set on the first comment result; shouldShowCommentTip requires it and the comment bar uses
    // it to decide whether a pending scroll is still needed.
    private boolean isCommentsFetched = false;
    // Set by onFetchedNewsContent even when the result is null; before that, comment taps are
    // ignored in quick view and updateListVisibility may keep the loading image.
    private boolean isContentFetched;
    private ViewStub notFoundStub;
    // Set by showNotFound; it keeps the progress bar, quick change tip and first menu item hidden.
    private boolean isNotFound;
    private NewsSummaryTask contentTask;
    private DetailBridgeImpl detailHelper;
    // Image requests from loadImageOrDefer that arrive before quick view is entered, keyed by src;
    // loadPendingImages sends each to detailPresenter and empties the map.
    private HashMap<String, JsCallback> pendingImages = new HashMap<>();
    private PromotionPresenter promotionPresenter = new PromotionPresenter();
    private QuickViewController summaryView;
    private NewsDetailIntent newsArgs = new NewsDetailIntent();
    private VideoPlayerHelper contentHelper = new VideoPlayerHelper();
    // Cleared in onPause before trackRead and passed to readTracker, so the read recorded on pause
    // carries false and later calls carry the same value.
    private boolean shouldLogRead = true;
    // Copied from newsItem.ready in onDataReady; refreshTitle does nothing until it is true.
    private boolean isNewsReady = false;
    // Makes onContentReady run its work once per load; reloadContent clears it for the next load.
    private boolean isContentShown;

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newsItem.isHoroscope()) {
                return;
            }
            // The read record carries list position, open time and current scroll progress so the
            // favorite request can be tied to this reading session.
            NewsReadRecord record = ReadRecorder.buildReadRecord(newsItem,
                    newsArgs.listPos, openTime, readPercentTracker.getProgress(),
                    newsArgs.createSourceBundle());
            // Blocks double taps while the request runs; onChangeFavIcon restores clickability
            // from its third argument.
            favoriteLayout.setClickable(false);
            detailPresenter.doFavorite(newsItem, record, true);
        }
    };

    FontSizeDialog.FontChangeListener fontListener = new FontSizeDialog.FontChangeListener() {
        @Override
        public void onFont(int size, String font) {
            changeFontSize(size);
        }
    };
    FontSizeDialog.ReportListener reportListener = new FontSizeDialog.ReportListener() {
        @Override
        public void onReport() {
            // Same read record as the favorite path, sent with the report so it carries the
            // session's progress.
            NewsReadRecord record = ReadRecorder.buildReadRecord(newsItem,
                    newsArgs.listPos, openTime, readPercentTracker.getProgress(),
                    newsArgs.createSourceBundle());
            detailPresenter.report(newsItem, record);
        }
    };

    private ObjectAnimator fadeOutAnimator;

    private boolean hasPendingTip = false;
    // Dispatches the two message codes; onDestroy removes its pending messages so neither step
    // runs after release.
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_ARTICLE_VIDEO) {
                showContentHelper();
            } else if (msg.what == MSG_LOAD_BELOW_CONTENT) {
                onContentReady();
            }
        }
    };
    // Replaced in onViewsCreated by whatever onSendSuccess returns, so a subclass can supply its
    // own tracker before initHeaderView hands it the header.
    private ScrollProgressTracker readPercentTracker = new ScrollProgressTracker();
    // Highest related-news page index reached while scrolling, with -1 meaning none;
    // releaseResources reports it with the related list to ImpressionDispatcher.
    int lastReadIndex = -1;
    private List<NewsItem> relatedNews;
    // Ids of related items opened from this page; releaseResources stores them in the item's event
    // bundle under related_article_id.
    private ArrayList<String> relatedIds = new ArrayList<>();
    private RelativeNewsLayout.RelatedItemListener relatedClickListener = new RelativeNewsLayout.RelatedItemListener() {
        @Override
        public void onItemClick(int pos, NewsItem newsItem) {
            onRelatedClick(pos, newsItem);
        }
    };
    private ShareDialogHelper shareGuideHelper;
    // Set when the user shares from the guide dialog; the next onResume shows the finish dialog
    // once and clears it.
    private boolean pendingShareGuide = false;

    // Makes the comment list fill its parent below the toolbar, with a 46 dp bottom margin
    // converted to pixels for the device.
    public void changeCommentListLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = DeviceInfo.dpToPx(this, 46.0F);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        commentListView.setLayoutParams(params);
    }

    @Override
    public void doLoginFacebook() {
        super.loginToFacebook();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onViewsCreated() {
        // Every later step reads newsItem, so the intent must be parsed first.
        newsItem = newsArgs.parseIntent(getIntent());
        // onSendSuccess is an overridable factory for the scroll tracker.
        readPercentTracker = onSendSuccess();
        // Registers the onEventMainThread handlers for IndexBox, ArticleHolder and MediaState;
        // releaseResources unregisters them.
        EventBus.getDefault().register(this);
        loadingImageView = findViewByIdAndCast(R.id.news_detail_loading_imageview);
        loadingImageView.setImageResource(R.drawable.belvalin_loading);
        actionsLayout = findViewById(R.id.news_actions_layout);
        // rootLayout must be found before initPresenters, which hands it to DetailTipPresenter.
        rootLayout = findViewByIdAndCast(R.id.news_detail_root_layout);
        celebrateStub = findViewByIdAndCast(R.id.comment_celebrate_vs);
        mProgressBar = findViewByIdAndCast(R.id.detail_progressbar);
        initShareHelper();
        // Presenters are created before initFavoriteViews and reportPushAndQr, both of which use
        // detailPresenter.
        initPresenters();
        initFavoriteViews();
        initCommentEdit();
        newsArgs.reportPushAndQr(this, detailPresenter);
        newsArgs.reportLockScreenClick();
        initToolbar();
        initRightShare();
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();
        // Puts this activity on the stack first so the size check can finish an older page.
        finishOldActivities();
        newsArgs.reportShown();
        // Builds the list and header once; the branches below need headerView and commentListView.
        initListView();
        isNewsReady = newsItem.ready;
        // Tagged items go straight to showOriginOnly; all others start the content fetch and pick
        // quick view or origin page in loadNewsContent.
        if (newsItem.tagged) {
            showOriginOnly();
        } else {
            loadNewsContent();
        }
        // Asks whether the current user has favorited this item; the answer comes back through
        // onChangeFavIcon.
        detailPresenter.isNewsFavorited(UserSession.getInstance().getUser().id, newsItem.newsId, true);
        // openTime is set after content loading starts, so read durations count from this point.
        openTime = System.currentTimeMillis();
        trackNewsRead();
        FlurryInitializer.getInstance().onStart(this);
        newsArgs.reportPushOpen(getApplicationContext());
        initQuickRead();
        newsArgs.logPushDetail(getApplicationContext());
        if (newsItem.hidden) {
            refreshLikeCount();
        }
        // When this is the only activity left, swipe back is turned off.
        if (com.belvalin.utils.ActivityStack.isLastActivity()) {
            setSwipeDisabled(true);
        }
        boolean isDebug = BuildConfig.DEBUG;
        detailPresenter.checkPromotionCode();
    }

    @Override
    public void finish() {
        // Dismisses the font dialog and detaches the comment presenter and JS bridge before the
        // finish transition; onDestroy runs releaseViews again.
        releaseViews();
        super.finish();
    }

    // Runs when the original page is shown. Outside quick view it hides the quick view, shows the
    // origin view and logs read_origin_news only on the first switch, because isOriginMode is
    // still false then. The not-found page skips the quick change tip.
    public void fromOriginToHideQuickView() {
        if (!isQuickViewMode) {
            if (headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setVisibility(View.GONE);
            }
            if (headerView.getOriginWebDetailView() != null) {
                headerView.getOriginWebDetailView().setVisibility(View.VISIBLE);
            }
            if (!isOriginMode) {
                FlurryAgent.logEvent("read_origin_news");
            }
        }
        hideProgressBar();
        isOriginMode = true;
        commentListView.setVisibility(View.VISIBLE);

        if (summaryView != null) {
            summaryView.hideSummaryLayout();
        }
        if (isNotFound) {
            return;
        }
        showQuickChangeTip();
    }

    private void updateToggleVisibility() {
        // initToolbar leaves the button null for live and YouTube items, so there is nothing to
        // update.
        if (quickViewToggleButton == null) return;
        if (isToggleHidden()) {
            quickViewToggleButton.setVisibility(View.GONE);
        } else {
            quickViewToggleButton.setVisibility(View.VISIBLE);
        }
    }

    // The toolbar toggle switches mode and logs the click with fromToolbar true; the tip in the
    // summary view logs false.
    private void bindToggleClick() {
        if (quickViewToggleButton != null) {
            quickViewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleQuickView();
                    logQuickViewClick(true);
                }
            });
        }
    }

    // The quick view toggle is hidden for funny or image items, when the item is a media-platform article, or when showQuickViewButton
    // is false.
    private boolean isToggleHidden() {
        if (newsItem.isFunny() || newsItem.isImageType()
                || newsItem.isMp || !newsItem.showQuickViewButton) {
            return true;
        }
        return false;
    }

    private void resetContentHelper() {
        contentHelper.release();
    }

    // The video helper is shown only in quick view and never for live or YouTube items.
    private boolean isAutoLoadBlocked() {
        return newsItem.isLiveVideo() || newsItem.isYoutube() || !isQuickViewMode;
    }

    // Scrolls the list to the top before switching so the new view starts at its head. Setting
    // isScrolledToTop stops showQuickChangeTip for the rest of this page. Entering quick view also
    // offers an onboarding tip and sends deferred image loads.
    private void toggleQuickView() {
        if (headerView == null) {
            return;
        }
        isScrolledToTop = true;
        if (commentListView != null && commentListView.getChildAt(0) != null) {
            commentListView.setSelection(0);
            commentListView.getChildAt(0).setTop(0);
        }
        if (quickChangeTip != null) {
            quickChangeTip.hide();
        }
        if (!isQuickViewMode) {
            isQuickViewMode = true;
            enterQuickView();
            showOnboardingTip();
            loadPendingImages();
        } else {
            isQuickViewMode = false;
            exitQuickView();
        }
    }

    // Runs after isQuickViewMode is set, so requests arriving later load directly instead of being
    // parked again.
    private void loadPendingImages() {
        if (pendingImages.size() > 0) {
            for (Map.Entry<String, JsCallback> entry : pendingImages.entrySet()) {
                detailPresenter.loadImage(entry.getKey(), entry.getValue());
            }
            pendingImages.clear();
        }
    }

    // Puts the toggle in its off state and turns swipe back on; exitQuickView turns it off. A
    // missing item only swaps the views and marks the header. Otherwise ads are scheduled, list
    // visibility follows the content state and the video starts.
    private void enterQuickView() {
        if (summaryView != null) {
            summaryView.hideSummaryLayout();
        }
        hideProgressBar();
        if (quickViewToggleButton != null) {
            quickViewToggleButton.setImageResource(R.drawable.quick_view_off);
        }
        isQuickViewMode = true;
        setSwipeDisabled(false);
        if (isNewsMissing) {
            showQuickViewOnly();
            headerView.setQuickViewStatus(true);
            return;
        }
        headerView.scheduleAdLoad();
        updateListVisibility();
        contentHelper.playVideo();
    }

    // The loading image stays only while content is unfetched and the item has no body text; an
    // item that already carries its text shows at once. For example, an item with source text and
    // no fetch yet skips the loader.
    private void updateListVisibility() {
        if (!isContentFetched && TextUtils.isEmpty(newsItem.getSourceName())) {
            showLoadingImage();
            hideRightShare();
            commentListView.setVisibility(View.GONE);
        } else {
            hideLoading();
            showShareLayout();
            commentListView.setVisibility(View.VISIBLE);
        }
    }

    private void pauseContentHelper() {
        contentHelper.hideVideo();
    }

    // Switches to the original page: stops loading and video, loads the origin page and resumes
    // ads. If the page already reached 100 percent, the progress bar is not touched. Outside
    // origin mode it builds a fresh QuickViewController whose tip switches back to quick view.
    private void exitQuickView() {
        hideLoading();
        pauseContentHelper();
        updateOriginView();
        if (originProgress < 100) {
            updateProgressBar();
        }
        if (headerView != null) {
            headerView.loadAds();
        }
        isQuickViewMode = false;
        
        if (isOriginMode) {
            if (headerView != null && headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setVisibility(View.GONE);
            }
            if (summaryView != null) {
                summaryView.hideSummaryLayout();
            }
        } else {
            summaryView = new QuickViewController(this, newsItem);
            summaryView.setTipClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleQuickView();
                    logQuickViewClick(false);
                }
            });
            summaryView.showQuickView(isQuickViewMode);
            if (headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setVisibility(View.VISIBLE);
            }
            updateProgressBar();
        }
        hideCommentTip();
        // Swipe back is off on the original page; enterQuickView turns it on again.
        setSwipeDisabled(true);
        // With showQuickViewButton false, both the toolbar toggle and the summary tip are hidden,
        // so the user cannot return to quick view from here.
        if (newsItem.showQuickViewButton) {
            if (quickViewToggleButton != null) {
                quickViewToggleButton.setImageResource(R.drawable.quick_view_on);
                quickViewToggleButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (quickViewToggleButton != null) {
                quickViewToggleButton.setVisibility(View.GONE);
            }
            if (summaryView != null) {
                summaryView.hideQuickTip();
            }
        }
        // Pairs with scheduleAdLoad in enterQuickView so a scheduled quick view ad load does not
        // fire on the original page.
        headerView.cancelAdLoad();
    }

    // Hides all three onboarding tips: the presenter's comment tip and the inflated swipe-back and
    // favorite views.
    private void hideCommentTip() {
        if (tipPresenter != null) {
            tipPresenter.hideCommentTip();
        }
        if (swipeBackTipView != null) {
            swipeBackTipView.setVisibility(View.GONE);
        }
        if (favoriteTipView != null) {
            favoriteTipView.setVisibility(View.GONE);
        }
    }

    // Used for tagged items: marks quick view, hides the action bar, list and origin view, and
    // fetches content. The origin page loads into its hidden view only when the network is up.
    private void showOriginOnly() {
        isQuickViewMode = true;
        hideActionLayout();
        commentListView.setVisibility(View.GONE);
        fetchContent();
        headerView.getOriginWebDetailView().setVisibility(View.GONE);
        if (isNetworkAvailable()) {
            updateOriginView();
        }
    }

    // Starts the fetch first, then chooses the view while it runs. Live and YouTube items are
    // forced into quick view with the subscribe button hidden. Origin-only items go to the
    // original page, while others hide the action bar until content appears and enter quick view.
    private void loadNewsContent() {
        detailPresenter.fetchNewsContent(newsItem);

        if (newsItem.isLiveVideo() || newsItem.isYoutube()) {
            isQuickViewMode = true;
            headerView.getNewsSubscribeView().setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
        }
        showActionLayout();

        if (isOriginOnlyNews()) {
            exitQuickView();
        } else {
            hideActionLayout();
            enterQuickView();
        }
    }

    private void updateOriginView() {
        // Horoscope items never load an origin page.
        if (headerView.getOriginWebDetailView() != null && !newsItem.isHoroscope()) {
            headerView.getOriginWebDetailView().loadNews(newsItem);
        }
    }

    // True for local-only items that are not horoscope, funny or image items; these open on the
    // original page.
    private boolean isOriginOnlyNews() {
        return newsItem.isLocalOnly() && !newsItem.isHoroscope()
                && !newsItem.isFunny() && !newsItem.isImageType();
    }

    // The quick view receives the size by name from FontSizeManager. The related list, comment
    // adapter and hot comments view are redrawn, and the new size is broadcast through the
    // presenter.
    private void changeFontSize(int size) {
        if (headerView == null) {
            return;
        }
        if (headerView.getDetailQuickView() != null) {
            headerView.getDetailQuickView().changeFontSize(FontSizeManager.getInstance().sizeName(size));
        }
        if (headerView.getRelatedNewsView() != null) {
            headerView.getRelatedNewsView().refresh();
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        if (hotCommentsView != null) {
            hotCommentsView.addComment((Comment) null);
        }
        detailPresenter.sendFontChangeBroadcast(size);
    }

    // Unlike the other read records, this one's bundle holds only the share target, for example
    // more or a platform name.
    private void recordShareTarget(String target) {
        Bundle bundle = new Bundle();
        bundle.putString("target", target);
        NewsReadRecord record = ReadRecorder.buildReadRecord(newsItem, newsArgs.listPos, openTime,
                readPercentTracker.getProgress(), bundle);
        detailPresenter.shareStatistics(record);
    }

    // util_ms is milliseconds since open; a tap 4.2 s after onDataReady sends 4200. The analytics
    // source is topBar for the toolbar and page otherwise.
    private void logQuickViewClick(boolean fromToolbar) {
        Map<String, String> params = new HashMap<>();
        params.put("from_toolbar", String.valueOf(fromToolbar));
        params.put("util_ms", String.valueOf(System.currentTimeMillis() - openTime));
        FlurryAgent.logEvent("click_quick_view", params);
        AnalyticsEvents.quickViewClick(fromToolbar ? "topBar" : "page");
    }

    // Routes through onChangeFavIcon so the icon, newsItem.liked and clickability change together.
    private void updateFavoriteIcon(boolean favorited, boolean clickable) {
        onChangeFavIcon(favorited,
                favorited ? R.drawable.detail_favorite_select_icon
                        : R.drawable.detail_favorite_normal_icon,
                clickable);
    }

    // One DetailBridgeImpl is created lazily and reused. Its item is refreshed on each call before
    // it is attached to both the quick view and the origin view, so the JS bridge always sees the
    // current newsItem.
    private void attachHelpers() {
        if (headerView == null) {
            return;
        }
        if (detailHelper == null) {
            detailHelper = new DetailBridgeImpl(this);
        }
        detailHelper.setNewsItem(newsItem);
        if (headerView.getDetailQuickView() != null) {
            headerView.getDetailQuickView().attach(this, detailHelper);
        }
        if (headerView.getOriginWebDetailView() != null) {
            headerView.getOriginWebDetailView().attach(this, detailHelper);
        }
    }

    // Shows at most one tip per call, in this order: share guide, swipe-back tip, favorite tip,
    // comment tip. Each delayed tip sets hasPendingTip when it appears, which blocks the later
    // three. It is called on entering quick view and after comments load.
    private void showOnboardingTip() {
        if (shouldShowShareGuide()) {
            hideShareLayout();
            return;
        }
        
        if (shouldShowSwipeTip()) {
            showSwipeBackTip();
            return;
        } 
        if (shouldShowFavoriteTip()) {
            showFavoriteTip();
            return;
        }
        if (shouldShowCommentTip()) {
            showCommentTipDelayed();
        }
    }

    private void hideShareLayout() {
        // Only a visible share bar shows the WhatsApp guide; otherwise nothing happens.
        if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.showWhatsappGuide();
        }
    }

    private boolean shouldShowFavoriteTip() {
        // TipsConfig remembers whether the favorite tip was shown; it is skipped for horoscopes
        // and for items already favorited.
        return !TipsConfig.getInstance().isFavTip() && !newsItem.isHoroscope()
                && !hasPendingTip && !newsItem.liked;
    }

    private boolean shouldShowSwipeTip() {
        return !TipsConfig.getInstance().isSwipeBackTip() && !newsItem.isLiveVideo()
                && !newsItem.isYoutube() && !hasPendingTip;
    }

    private boolean shouldShowCommentTip() {
        // The comment tip needs comments fetched, an unpinned item with an empty comment adapter,
        // and no tip already pending.
        return isCommentsFetched
                && shouldShowTip() && !hasPendingTip;
    }

    private boolean shouldShowShareGuide() {
        // Remote config must enable WhatsApp tips and the guide must not have been shown yet.
        return DynamicConfig.getInstance().isWhatsappShareShowTips()
                && !TipsConfig.getInstance().isWhatsappGuide();
    }

    // After 3 s it rechecks that the page is alive and still in quick view. It records the tip as
    // shown before inflating. The stub is inflated only while swipeBackTipView is null, because a
    // ViewStub can be inflated once.
    private void showSwipeBackTip() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || !isQuickViewMode) {
                    return;
                }
                hasPendingTip = true;
                TipsConfig.getInstance().setSwipeBackTip(true);
                swipeTip = new TopMarginTip();
                if (swipeBackTipView == null) {
                    ViewStub stub = findViewByIdAndCast(R.id.swipe_back_tip_stub);
                    swipeBackTipView = stub.inflate();
                    swipeTip.showTip(swipeBackTipView, getWindow().getDecorView());
                }
            }
        }, 3000);
    }

    // Same delayed, one-time flow as the swipe tip, anchored to the favorite icon.
    private void showFavoriteTip() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || !isQuickViewMode) {
                    return;
                }
                hasPendingTip = true;
                TipsConfig.getInstance().setFavTip(true);
                favoriteTip = new TriangleTip();
                if (favoriteTipView == null) {
                    ViewStub stub = findViewByIdAndCast(R.id.favorite_stub);
                    favoriteTipView = stub.inflate();
                    favoriteTip.showTip(favoriteTipView, favoriteIconView);
                }
            }
        }, 3000);
    }

    // Waits until isNewsReady, then updates the toggle and header title. Origin-only items are
    // moved to the original page.
    private void refreshTitle() {
        if (!isNewsReady) {
            return;
        }
        updateToggleVisibility();
        if (headerView != null) {
            headerView.setNewsTitle(newsItem);
        }

        if (isOriginOnlyNews()) {
            exitQuickView();
        }
    }

    // Local-only items that are neither video nor joke lose swipe back. The slide strategy's
    // fromEdgeSwipeBack returns true only when the body contains table, row end and table end tags
    // and the touch's raw x exceeds 80 px. A touch at x = 50 on such a page returns false.
    private void configureSwipeBack() {
        SwipeBackLayout sb = swipeHelper.getSwipeBackLayout();
        if (newsItem.isLocalOnly() && !newsItem.isVideoOrJoke()) {
            sb.setDisableSwipe(true);
        }
        if (sb != null) {
            sb.setSlideStrategy(new SwipeBackLayout.SlideStrategy() {
                @Override
                public boolean fromEdgeSwipeBack(MotionEvent e) {
                    // content with a table only swipes back from near the left edge
                    String source = newsItem.getSourceName();
                    return !TextUtils.isEmpty(source) && source.contains("<table>")
                            && source.contains("</table>") && source.contains("</tr>")
                            && e.getRawX() > 80;
                }
            });
        }
    }

    // Reached through MSG_SHOW_ARTICLE_VIDEO.
    private void showContentHelper() {
        if (isAutoLoadBlocked()) {
            return;
        }
        contentHelper.showVideo(this, newsItem, sourceId);
    }

    private void showQuickViewOnly() {
        headerView.getOriginWebDetailView().setVisibility(View.GONE);
        headerView.getDetailQuickView().setVisibility(View.VISIBLE);
    }

    // Only pages opened from the notification center with a reply target reopen the comment
    // dialog, 1 s later and only if the page is not finishing.
    private void showCommentDialogDelayed() {
        if (newsArgs.fromNotifyCenter && newsArgs.replyComment != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        commentPresenter.showCommentDialog(newsItem, newsArgs.replyComment);
                    }
                }
            }, 1000);
        }
    }

    // Pages opened from a push return no result. Others post the updated item on the bus and
    // return list_pos with RESULT_OK.
    private void setResultAndFinish() {
        if (newsArgs.isFromPush()) {
            return;
        }
        NewsItemBus.postNewsItemEvent(newsItem);
        Intent intent = new Intent();
        intent.putExtra("list_pos", newsArgs.listPos);
        this.setResult(RESULT_OK, intent);
    }

    // Requests the next page only when comments exist, using the last comment's id as the cursor.
    private void loadMoreComments() {
        if (commentAdapter != null && commentAdapter.getCount() > 0) {
            commentPresenter.loadMoreComments(newsItem,
                    commentAdapter != null ? commentAdapter.getLastCommentId() : "");
        }
    }

    // Closing the input shows the action bar again only while the page is visible to the user.
    private void hideCommentInput() {
        commentPresenter.hideCommentDialog();
        if (isVisibleToUser) {
            actionsLayout.setVisibility(View.VISIBLE);
        }
    }

    // Runs when scrolling stops. When lazy ads are configured, reaching the lazy percent loads
    // them. The promotion presenter then checks the percent against the read time in seconds.
    private void trackReadPercent() {
        if (isReadDisabled()) return;
        float readPercent = readPercentTracker.updateProgress(commentListView);
        Log.e("", "### read readPercent : " + readPercent);
        if (DetailAdsConfig.getInstance().isLazy()
                && readPercent >= DetailAdsConfig.getInstance().getLazyPercent()
                && headerView != null) {
            headerView.loadAds();
        }
        promotionPresenter.checkReadComplete(readPercent, readDurationSeconds());
    }

    // The tracker's current page is clamped to the related list size and kept as a running
    // maximum. With 5 related items, page 7 becomes 5 and lastReadIndex becomes max(previous, 5).
    private void updateReadIndex() {
        if (ListUtils.isNotEmpty(relatedNews)) {
            int index = readPercentTracker.getCurrentPage();
            index = Math.min(index, relatedNews.size());
            if (index >= 0 && index <= relatedNews.size()) {
                lastReadIndex = Math.max(lastReadIndex, index);
            }
        }
    }

    // For 95,400 ms the result is 95 seconds; anything above 7,200 is returned as 7,200.
    private int readDurationSeconds() {
        int duration = (int) (System.currentTimeMillis() - openTime) / 1000;
        return Math.min(duration, 2 * 60 * 60); // 2 hours
    }

    private boolean isQuickViewHidden() {
        return headerView.getDetailQuickView() == null
                || headerView.getDetailQuickView().getVisibility() != View.VISIBLE;
    }

    // Saves only while the quick view is visible; restoreScrollPosition uses the same helper to
    // put it back.
    private void saveScrollPosition() {
        if (isQuickViewHidden()) {
            return;
        }
        ScrollPositionHelper.saveScrollPosition(commentListView, headerView, newsItem);
    }

    // likeButton is captured in the header's like listener, so nothing updates until the user has
    // tapped like once.
    private void refreshLikeCount() {
        if (likeButton == null) {
            return;
        }
        if (newsItem == null) {
            return;
        }
        if (headerView.getNewsLikeView() != null) {
            headerView.getNewsLikeView().updateLikeState(newsItem);
        }
    }

    // Zero comments leave the count INVISIBLE rather than GONE, so the layout does not shift.
    private void refreshCommentCount() {
        if (commentCountView == null) {
            return;
        }

        if (newsItem.commentCount > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(formatCommentCount());
        } else {
            commentCountView.setVisibility(View.INVISIBLE);
        }
    }

    // Counts above 9999 read 9999+. Strings longer than 3 characters pull the view left: 1500 has
    // 4 characters and gets -15 dp, and 9999+ has 5 and gets -20 dp.
    private String formatCommentCount() {
        String count;
        if (newsItem.commentCount > 9999) {
            count = String.valueOf(9999) + "+";
        } else {
            count = String.valueOf(newsItem.commentCount);
        }
        int digits = count.length();
        if (digits > 3) {
            setCommentCountMargin(digits);
        }
        return count;
    }

    // With WhatsApp tips enabled and not yet shown, the first share opens an info dialog, marks it
    // shown and waits for the dialog's button. That button sets pendingShareGuide so onResume can
    // show the finish dialog. postShareEvent runs on both paths.
    private void onShareClicked() {

        if (!DynamicConfig.getInstance().isWhatsappShareShowTips()
                || TipsConfig.getInstance().isWhatsappTips()) {
            shareToWhatsApp(newsItem);
        } else {
            TipsConfig.getInstance().markWhatsappTips();
            if (shareGuideHelper == null) {
                shareGuideHelper = new ShareDialogHelper(this);
            }
            shareGuideHelper.showInfoDialog();
            shareGuideHelper.setShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingShareGuide = true;
                    shareToWhatsApp(newsItem);
                }
            });
        }
        postShareEvent();
    }

    // Loads the quick read cache from the current config when one exists.
    private void initQuickRead() {
        QuickReadCache cache = new QuickReadCache();
        if (QuickReadManager.getInstance().getConfig() != null) {
            cache.load(QuickReadManager.getInstance().getConfig().data);
        }
    }

    // Creates the swipe-back helper and attaches it to this activity; setSwipeDisabled,
    // configureSwipeBack and the back button all use it.
    private void initShareHelper() {
        swipeHelper = SwipeBackHelper.create();
        swipeHelper.attach(this);
    }

    // Runs once per activity. The header is added before setAdapter, as older ListView versions
    // require. The scroll listener updates the toolbar title on every scroll. When scrolling
    // stops, it tracks reading, related impressions and ad visibility and dismisses the comment
    // popup.
    @SuppressWarnings("deprecation")
    private void initListView() {
        if (commentListView != null) {
            return;
        }
        commentListView = findViewByIdAndCast(R.id.news_comment_lv);

        initHeaderView();
        commentListView.addHeaderView(headerView);
        commentListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });

        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                updateTitleOnScroll();
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    trackReadPercent();
                    updateReadIndex();
                    resetHeader();
                    if (commentPresenter != null) {
                        commentPresenter.dismissCommentPopup();
                    }
                    if (isQuickViewMode) {
                        // Records that the user scrolled in quick view; readTracker reports it
                        // later.
                        readTracker.setScrolled(true);
                    }
                }
            }
        });
        // While the comment input is open, a touch on the list closes it and is consumed, so the
        // list does not scroll.
        commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (commentPresenter.isCommentLayoutShowing()) {
                    hideCommentInput();
                    return true;
                }
                return false;
            }
        });

        commentAdapter = new CommentAdapter();
        commentAdapter.setOnLikeClickListener(new ClickListener<Comment>() {
            @Override
            public void onClick(Comment comment) {
                commentPresenter.like(newsItem, comment);
            }
        });
        // Tapping a comment's text clears the reply target. Reply stores the comment as target,
        // which the dialog and onLogin reuse.
        commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void clickCommentText(View v, Comment comment) {
                newsArgs.replyComment = null;
                commentPresenter.clickCommentText(v, comment, newsItem);
            }

            @Override
            public void commentReply(Comment comment, String username) {
                newsArgs.replyComment = comment;
                commentPresenter.showCommentDialog(newsItem, newsArgs.replyComment);
            }
        });

        commentListView.setAdapter(commentAdapter);
        // In night mode, live and YouTube pages paint the quick view with the theme's detail
        // background color.
        if ((newsItem.isLiveVideo() || newsItem.isYoutube())
                && AppSettings.getInstance().isNightMode()) {
            if (headerView.getDetailQuickView() != null) {
                headerView.getDetailQuickView().setBackgroundColor(resolveBackgroundColor(getTheme()));
            }
        }
    }

    private void resetHeader() {
        if (headerView != null) {
            headerView.checkAdVisibility();
        }
    }

    // Only articles that are not live, YouTube or horoscope, and whose header has a title and
    // subscribe view, let the presenter swap the toolbar between title and media info while
    // scrolling.
    private void updateTitleOnScroll() {
        if (!newsItem.isLiveVideo() && !newsItem.isYoutube() && !newsItem.isHoroscope()
                && detailPresenter != null && headerView != null
                && headerView.getTitleView() != null) {
            if (headerView.getNewsSubscribeView() == null) {
                return;
            }
            detailPresenter.scrollTitle(newsItem, headerView, toolbarMediaLayout, titleIconLayout);
        }
    }

    private boolean hasHotCommentList() {
        // True when the comment adapter holds at least one comment.
        return commentAdapter != null && commentAdapter.getItems().size() > 0;
    }

    // isAnimating is set for the fade so showShareLayout does not start a fade-in until this one
    // ends.
    private void hideRightShare() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            isAnimating = true;
            shareLayout.fadeOut(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });
        }
    }

    // createHeaderView lets subclasses supply the header; the tracker measures progress against
    // it. The like listener captures the button and count views on each tap, which is when
    // likeButton first becomes non-null. The source action opens newsItem.summary in
    // BrowserActivity.
    private void initHeaderView() {
        headerView = createHeaderView();
        readPercentTracker.setHeaderView(headerView);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.prepare(newsItem);
        headerView.setLikeListener(new LikeAndSourceHeaderView.LikeListener() {
            @Override
            public void like(ImageButton likeBtn, TextView likeCountText) {
                likeButton = likeBtn;
                likeTextView = likeCountText;
                likeNews();
            }

            @Override
            public void source() {
                BrowserActivity.start(NewsDetailActivity.this, newsItem.summary);
            }
        });
        
        headerView.setNoCommentListener(new NoCommentView.CommentActionListener() {
            @Override
            public void onRetryComment() {
                if (commentPresenter != null) {
                    commentPresenter.fetchCommentsFromServer(newsItem);
                }
            }
        });
        headerView.setNewsActionListener(new QuickViewPresenter(this));
        headerView.setOriginWebListener(new OriginNewsPresenter(this));
    }

    // Shows the bar, then hides it again in quick view, after an origin load failure or on the
    // not-found page. In quick view the net result is GONE.
    private void updateProgressBar() {
        if (mProgressBar == null) {
            return;
        }
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (isQuickViewMode || isOriginLoadFailed || isNotFound) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar == null || mProgressBar.getVisibility() == View.GONE) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
    }

    // The comment dialog's hide listener restores the action bar and shows the share bar only when
    // the adapter has no comments.
    @SuppressWarnings("deprecation")
    private void initPresenters() {
        detailPresenter = new NewsDetailPresenter();
        detailPresenter.attach(this, this);

        commentPresenter = new CommentPresenter();
        commentPresenter.attach(this, this);
        commentPresenter.setCommentDialogListener(new CommentDialog.CommentHideListener() {
            @Override
            public void hideComment() {
                hideCommentInput();
                if (!hasHotCommentList()) {
                    showShareLayout();
                }
            }
        });
        tipPresenter = new DetailTipPresenter(rootLayout, newsItem);
        tipPresenter.attach(this, this);

        promotionPresenter.attach(this, this);
    }

    // Needs network and the like views captured by the header. The button stays disabled until
    // onChangeLikeIcon with status true, or ArticleHolder index 2 or 3, re-enables it. After 170
    // ms the count goes up by one when hidden is set and down by one otherwise.
    private void likeNews() {
        if (!isNetworkAvailable()) {
            ToastUtils.showShortToast(this, R.string.no_network);
            return;
        }
        if (likeButton == null || likeTextView == null) {
            return;
        }
        likeButton.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                newsItem.likeCount = newsItem.hidden ? newsItem.likeCount + 1 : newsItem.likeCount - 1;
                refreshLikeCount();
            }
        }, 170);
        detailPresenter.doLike(newsItem, newsArgs.getSource());
        likeButton.setSelected(newsItem.hidden);
        hasLiked = true;
    }

    // The more-share button flags the share in the item's event bundle, sets collected and records
    // the target more. The comment bar scrolls to comments only once content is fetched or a mode
    // is set, except for live and YouTube items.
    @SuppressWarnings("deprecation")
    private void initFavoriteViews() {
        favoriteIconView = findViewByIdAndCast(R.id.news_favorite_imageview);
        favoriteLayout = findViewById(R.id.layout_news_favorite);
        bindFavoriteButton();

        findViewById(R.id.more_share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventFactory.putBundleBoolean(newsItem, "is_share", true);
                newsItem.collected = true;
                detailPresenter.shareToMorePlatforms(newsItem);
                recordShareTarget("more");
                AnalyticsEvents.share("bottomBar", "system", newsItem.tagJson);
            }
        });

        commentCountView = findViewByIdAndCast(R.id.news_comment_count_tv);
        commentCountView.setText(formatCommentCount());
        findViewById(R.id.news_comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVisibleToUser) {
                    return;
                }
                if (!(newsItem.isLiveVideo() || newsItem.isYoutube())
                        && !isOriginMode && !isQuickViewMode
                        && !isContentFetched) {
                    return;
                }
                pendingScrollToComments = true;
                scrollToComments();
                if (headerView != null && DetailAdsConfig.getInstance().isLazy()) {
                    headerView.loadAds();
                }
                // Comments already present means the scroll above has happened, so
                // onCommentsLoaded must not scroll again.
                if (isCommentsFetched) {
                    pendingScrollToComments = false;
                }
            }
        });
    }

    // Row 0 is the article header, so row 1 is the first list row. With no comments it
    // smooth-scrolls to the bottom instead.
    private void scrollToComments() {
        if (commentAdapter != null && commentAdapter.getCount() > 0) {
            commentListView.setSelection(1);
        } else {
            scrollToBottom();
        }
    }

    // Shows at most once per install, because of the TipsConfig flag, and once per page, because
    // the stub is kept. It is skipped for horoscopes, in quick view, after a toggle, in test mode
    // and when the item hides the quick view button. Tapping the tip hides it and switches to
    // quick view.
    private void showQuickChangeTip() {
        if (quickChangeTipStub != null || TipsConfig.getInstance().isQuickViewTip()
                || newsItem.isHoroscope() || isQuickViewMode || quickChangeTip != null
                || isScrolledToTop || BelvaLinApp.isTestMode()) {
            return;
        }

        if (!newsItem.showQuickViewButton) {
            return;
        }

        quickChangeTip = new QuickChangeTip();
        quickChangeTipStub = findViewByIdAndCast(R.id.quick_change_tip_stub);
        View tipLayout = quickChangeTip.inflateAndShow(quickChangeTipStub, quickViewToggleButton);
        if (tipLayout != null) {
            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickChangeTip.hide();
                    toggleQuickView();
                }
            });
        }
        TipsConfig.getInstance().setQuickViewTip(true);
    }

    // Horoscope items hide favoriting; others show the icon for newsItem.liked and keep the layout
    // clickable.
    private void bindFavoriteButton() {
        favoriteLayout.setOnClickListener(favoriteClickListener);
        if (newsItem.isHoroscope()) {
            favoriteLayout.setVisibility(View.GONE);
        } else {
            favoriteLayout.setVisibility(View.VISIBLE);
            updateFavoriteIcon(newsItem.liked, true);
        }
    }

    // The comment box ignores taps until content can be shown, except for live and YouTube items.
    // That means no taps with neither mode set, or in quick view before the fetch returns.
    private void initCommentEdit() {
        View.OnClickListener commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(newsItem.isLiveVideo() || newsItem.isYoutube())
                        && ((!isOriginMode && !isQuickViewMode)
                        || (isQuickViewMode && !isContentFetched))) {
                    return;
                }
                FlurryAgent.logEvent("click_to_comment");
                AnalyticsEvents.commentEdit();
                newsArgs.replyComment = null;
                commentPresenter.showCommentDialog(newsItem);
            }
        };
        findViewById(R.id.detail_comment_edittext).setOnClickListener(commentClickListener);
    }

    // Scrolling by Integer.MAX_VALUE over 500 ms goes as far as the list allows; ad visibility is
    // rechecked right after.
    private void scrollToBottom() {
        if (commentListView != null) {
            commentListView.smoothScrollBy(Integer.MAX_VALUE, 500);
            if (headerView != null) {
                this.headerView.checkAdVisibility();
            }
        }
    }

    // The new comment is inserted at adapter index 0. Row 1 after the article header is it, or row
    // 2 when the hot comments header is also present.
    private void scrollToSelectedComment() {
        if (commentListView == null || headerView.getDetailQuickView() == null) {
            return;
        }

        int selectedItemIndex = hasHotComments ? 2 : 1;
        commentListView.setSelection(selectedItemIndex);
    }

    private void fadeOutLoadingIfNeeded() {
        // Because && binds tighter than ||, tagged items always fade. Other items fade only when
        // the loader is visible and no fade is running.
        if (newsItem.tagged || loadingImageView.getVisibility() == View.VISIBLE && !isLoadingAnimating) {
            fadeOutLoading();
        }
    }

    // Hides the loader at once without the fade's end listener, so showContent does not run from
    // here.
    private void hideLoading() {
        if (loadingImageView.getVisibility() != View.VISIBLE) {
            isLoadingAnimating = false;
            return;
        }
        loadingImageView.clearAnimation();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = null;
        isLoadingAnimating = false;
        loadingImageView.setVisibility(View.GONE);
    }

    // The first call builds the fade through loadingImageView.hideLoading with showContent as its
    // end step. Later calls restart that same animator, so the same end step runs.
    private void fadeOutLoading() {
        loadingImageView.clearAnimation();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = null;
        isLoadingAnimating = true;
        if (fadeOutAnimator == null) {
            fadeOutAnimator = loadingImageView.hideLoading(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showContent();
                }
            });
        } else {
            fadeOutAnimator.start();
        }
    }

    // When fadeAnimator is set, it is cleared by hideLoading and the method runs again. The second
    // pass finds it null, so the recursion stops there.
    protected void showLoadingImage() {
        if (fadeAnimator == null) {
            if (commentListView != null) {
                commentListView.setVisibility(View.GONE);
            }
            loadingImageView.showLoading();
        } else {
            hideLoading();
            showLoadingImage();
        }
    }

    // End of the loading fade: the list appears, and the action bar appears when the page is
    // visible. 600 ms later showContentDelayed runs if the page is still visible and a quick view
    // exists.
    private void showContent() {
        commentListView.setVisibility(View.VISIBLE);
        if (isVisibleToUser) {
            showActionLayout();
        }
        
        if (headerView.getDetailQuickView() == null) {
            return;
        }
        
        if (headerView.getDetailQuickView() != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisibleToUser) {
                        showContentDelayed();
                    }
                }
            }, 600);
        } else {
            if (isVisibleToUser) {
                showContentDelayed();
            }
        }
    }

    public void restoreScrollPosition() {
        ScrollPositionHelper.restoreScrollPosition(commentListView, headerView, newsItem);
    }

    private void showActionLayout() {
        actionsLayout.setVisibility(View.VISIBLE);
    }

    // With empty body text and network, content is fetched. Otherwise the current item is handled
    // as already fetched and marked read.
    private void fetchContent() {
        if (TextUtils.isEmpty(newsItem.getSourceName())
                && DeviceInfo.isNetworkAvailable(getApplicationContext())) {
            detailPresenter.fetchNewsContent(newsItem);
            return;
        }
        onFetchedNewsContent(newsItem);
        newsArgs.markNewsRead(getApplicationContext());
    }

    // The dialog is built once; its report entry is hidden for horoscopes. A second tap while it
    // is showing does nothing.
    private void showFontDialog() {
        if (settingsDialog == null) {
            settingsDialog = new FontSizeDialog(this);
            settingsDialog.setReportVisible(!newsItem.isHoroscope());
            settingsDialog.setFontChangeListener(fontListener);
            settingsDialog.setReportListener(reportListener);
        }

        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
        }
    }

    // Posted 10 ms later through mainHandler.
    private void setFavoriteIcon(final int iconRes) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (favoriteIconView != null) {
                    favoriteIconView.setImageResource(iconRes);
                }
            }
        }, 10);
    }

    // Marks the page visible and the item present and starts the loading fade. In quick view the
    // list and header are shown again, and offline origin pages cancel ad loading. The fetched
    // item is merged last.
    private void onNewsFetched(NewsItem news) {
        isVisibleToUser = true;
        isNewsMissing = false;
        fadeOutLoading();
        if (isQuickViewMode) {
            commentListView.setVisibility(View.VISIBLE);
            headerView.resetHeader();
        } else if (!isNetworkAvailable()) {
            headerView.cancelAdLoad();
        }
        headerView.refreshVisibility();
        applyNewsItem(news);
    }

    private void updateNoCommentView(List<Comment> comments) {
        // The no-comment view is hidden only when the count and the received list are both
        // non-zero. A count of 3 with an empty list still shows its no-network state.
        if (newsItem.commentCount > 0 && comments.size() != 0) {
            headerView.getNoCommentView().setVisibility(View.GONE);
        } else {
            headerView.getNoCommentView().showNoNetwork();
            headerView.getNoCommentView().setVisibility(View.VISIBLE);
        }
    }

    private void refreshNewsData(boolean onSwitch) {
        if (newsItem.isHoroscope()) {
            return;
        }
        if (headerView != null) {
            headerView.updateLike(newsItem);
        }
        commentCountView.setText(formatCommentCount());
        if (onSwitch) {
            fetchRelatedAndComments();
        }
    }

    // Runs once, because notFoundStub is kept after inflation. It hides the quick tip stub,
    // progress bar, title icon and first menu item.
    private void showNotFound() {
        if (notFoundStub == null) {
            if (quickChangeTipStub != null) {
                quickChangeTipStub.setVisibility(View.GONE);
            }
            notFoundStub = (ViewStub) findViewById(R.id.not_found_page_stub);
            hideProgressBar();
            notFoundStub.inflate();
            isNotFound = true;
            titleIconLayout.setVisibility(View.GONE);

            if (optionsMenu != null && optionsMenu.getItem(0) != null) {
                optionsMenu.getItem(0).setVisible(false);
            }
        }
    }

    // After this page is added, a stack of four or more finishes the entry three below it. With
    // size 5, index 1 is finished, so repeated related-news taps keep the chain short.
    private void finishOldActivities() {
        ActivityStack.add(this);
        int top = ActivityStack.size() - 4;
        if (top >= 0) {
            ActivityStack.get(top).finish();
        }
    }

    // Dismisses the font dialog, detaches the comment presenter and detaches the quick view's JS
    // bridge.
    private void releaseViews() {
        DialogUtils.dismissDialogSafely((DialogInterface) settingsDialog);
        if (commentPresenter != null) {
            commentPresenter.detach();
        }
        QuickView quickView = headerView.getDetailQuickView();
        if (quickView != null) {
            quickView.detachJsBridge();
        }
    }

    // Related ids, read tracking, impressions and scroll position are recorded before the header
    // and presenters are released, because each reads from them. pendingImages is emptied and set
    // to null last.
    private void releaseResources() {
        if (headerView != null && headerView.getRelatedNewsView() != null) {
            EventFactory.putBundleStringList(newsItem, "related_article_id", relatedIds);
        }
        trackRead();
        ImpressionDispatcher.getInstance().recordVisible(relatedNews, lastReadIndex);
        saveScrollPosition();
        EventBus.getDefault().unregister(this);
        if (detailHelper != null) {
            detailHelper.detachPresenter();
        }
        resetContentHelper();
        releaseActivityStack();
        releasePresenters();

        ImagePreloader.release(newsItem);
        pendingImages.clear();
        pendingImages = null;
    }

    // Cancels both loading animators and detaches every presenter. A favorited item first sends
    // its updated content. Listeners on the list, favorite layout, count view, share bar, swipe
    // layout and header are cleared.
    private void releasePresenters() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        commentPresenter.releaseHostActivity();
        commentPresenter.detach();
        if (newsItem.liked) {
            detailPresenter.updateFavNewsContent(newsItem);
        }
        detailPresenter.detach();
        tipPresenter.detach();
        promotionPresenter.detach();
        
        if (commentListView != null) {
            commentListView.setOnLoadMoreListener(null);
            commentListView.setOnTouchListener(null);
            commentListView.setOnScrollListener(null);
        }
        if (commentAdapter != null) {
            commentAdapter.getItems().clear();
            commentAdapter.release();
        }
        if (favoriteLayout != null) {
            favoriteLayout.setOnClickListener(null);
        }
        if (commentCountView != null) {
            commentCountView.setOnClickListener(null);
        }
        if (shareLayout != null) {
            shareLayout.setOnClickPlatformListener(null);
            shareLayout.clearAnimation();
        }
        if (swipeHelper.getSwipeBackLayout() != null) {
            swipeHelper.getSwipeBackLayout().setSlideStrategy(null);
        }
        if (headerView != null) {
            headerView.setLikeListener(null);
        }

        if (loadingImageView != null) {
            loadingImageView.setImageBitmap(null);
            loadingImageView.clearAnimation();
        }
        if (actionsLayout != null) {
            actionsLayout = null;
        }
        fontListener = null;
        reportListener = null;
        if (shareGuideHelper != null) {
            shareGuideHelper.release();
        }
    }

    // The header exists only if initListView ran, which also created commentListView, so a null
    // list means there is no header to release.
    private void releaseActivityStack() {
        if (commentListView == null) {
            ActivityStack.remove(this);
            return;
        }
        if (headerView != null) {
            headerView.release();
        }
        ActivityStack.remove(this);
    }

    private void setCommentCountMargin(int digits) {
        if (commentCountView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) commentCountView.getLayoutParams();
            if (lp != null) {
                // Four-character counts move left 15 dp and longer ones 20 dp, converted to
                // pixels.
                lp.leftMargin = DeviceInfo.dpToPx(getApplicationContext(), digits == 4 ? -15.0F : -20.0F);
                commentCountView.setLayoutParams(lp);
            }
        }
    }

    // Inside this method, a bare newsItem is the fetched item and this.newsItem is the current
    // one. Fields are exchanged both ways, a null recTag becomes empty, and then the fetched
    // object replaces the current one with pinned and collected reset. The new item is then pushed
    // to the share bar, summary, quick view, header, swipe rules and like state. refreshTitle runs
    // last and may move origin-only items to the original page.
    private void applyNewsItem(NewsItem newsItem) {
        if (newsItem == null) {
            return;
        }
        newsItem.copyFrom(this.newsItem);
        this.newsItem.updateFrom(newsItem);

        if (this.newsItem.recTag == null) {
            this.newsItem.recTag = "";
        }
        this.newsItem.boolFlag = newsItem.boolFlag;
        this.newsItem.starred = newsItem.starred;
        this.newsItem = newsItem;
        this.newsItem.pinned = false;
        this.newsItem.collected = false;
        if (shareLayout != null) {
            shareLayout.setNews(this.newsItem);
        }
        if (summaryView != null) {
            summaryView.loadSummary(this.newsItem, isQuickViewMode);
        }

        onTabSwitched();
        if (!isOriginOnlyNews() && !isQuickViewMode) {
            enterQuickView();
        }
        headerView.update(this.newsItem);
        detailPresenter.preloadActivityImages();
        updateTitle();
        configureSwipeBack();
        detailPresenter.showLikeState(this.newsItem);
        showCommentDialogDelayed();
        detailPresenter.handNewsWithPreload(newsItem);

        bindFavoriteButton();
        // Posts ArticleHolder index 10; this page's own handler ignores that index.
        EventBus.getDefault().post(ArticleHolder.ofAt(newsItem, 10));
        refreshTitle();
    }

    // Drops incoming comments the adapter already holds, by equals, before appending. Adapter [a,
    // b] plus incoming [b, c] gives [a, b, c].
    private void appendComments(List<Comment> comments) {
        comments.removeAll(commentAdapter.getItems());
        commentAdapter.getItems().addAll(comments);
        commentAdapter.notifyDataSetChanged();
    }

    private void setSwipeDisabled(boolean disabled) {
        if (swipeHelper != null) {
            swipeHelper.getSwipeBackLayout().setDisableSwipe(disabled);
        }
    }

    // Related news is requested only with an item and presenter; comments are requested either
    // way.
    protected void fetchRelatedAndComments() {
        if (newsItem != null && detailPresenter != null) {
            detailPresenter.fetchRelativeNews(newsItem);
        }
        commentPresenter.fetchCommentsFromServer(newsItem);
    }

    // Resets isContentShown and the rendered flag so onContentReady runs again when the refetched
    // content is ready.
    protected void reloadContent() {
        isLoadingAnimating = false;
        if (commentListView != null) {
            commentListView.setVisibility(View.GONE);
        }
        isContentShown = false;
        loadingImageView.showLoading();
        if (headerView.getDetailQuickView() != null) {
            headerView.getDetailQuickView().setRendered(false);
        }
        detailPresenter.fetchNewsContent(newsItem);
    }

    // Clears the root padding and, 1 s later, shows the share bar through hideShareLayoutDelayed.
    protected void showContentDelayed() {
        actionsLayout.setVisibility(View.VISIBLE);
        rootLayout.setPadding(0, 0, 0, 0);
        rootLayout.invalidate();

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideShareLayoutDelayed();
            }
        }, 1000);
    }

    // After 3 s the comment tip shows only if the page is still in quick view and not finishing;
    // showing it sets hasPendingTip.
    protected void showCommentTipDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipPresenter != null && isQuickViewMode && !isFinishing()) {
                    hasPendingTip = true;
                    tipPresenter.showCommentTipWindow();
                }
            }
        }, 3000);
    }

    // Clears boolFlag and fades out the loader. The header shows its retry state, and the action
    // and share bars are hidden.
    protected void onFetchFailed() {
        Log.e("", "@@@ fetchNewsFailed");
        commentListView.setVisibility(View.VISIBLE);
        newsItem.boolFlag = null;
        fadeOutLoading();
        headerView.reloadNoComment();
        hideActionLayout();
        hideRightShare();
        headerView.refreshVisibility();
    }

    protected boolean shouldShowTip() {
        // Tips are offered only for unpinned items whose comment adapter is empty.
        return !newsItem.pinned && !hasHotCommentList();
    }

    protected boolean isReadDisabled() {
        // Read progress is not tracked before the list exists or while the quick view is missing
        // or hidden.
        return commentListView == null || isQuickViewHidden()
                || headerView.getDetailQuickView() == null;
    }

    // 500 ms after a share, posts NonBlankText with the item's id on EventBus.
    protected void postShareEvent() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault()
                        .post(
                                new NonBlankText(newsItem.newsId));
            }
        }, 500);
    }

    protected void trackOpen() {
        readTracker.start(newsItem, newsArgs.listPos);
    }

    // Skipped when the page is not visible to the user, for example after a null fetch. The quick
    // view flag and shouldLogRead travel with the read details.
    protected void trackRead() {
        if (isVisibleToUser) {
            readTracker.setQuickViewMode(isQuickViewMode);
            readTracker.stopWithDetails(
                    newsItem, readPercentTracker.getProgress(), newsArgs.getSource(), newsArgs.pushSdk,
                    Boolean.valueOf(shouldLogRead));
        }
    }

    // Resolving with true follows references, so value.data holds the final color.
    protected int resolveBackgroundColor(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.news_detail_bg_color, value, true);
        return value.data;
    }

    // Remembers the id for the related_article_id bundle and opens the item with the source
    // related.
    protected void onRelatedClick(int pos, NewsItem relatedItem) {
        relatedIds.add(relatedItem.newsId);
        NewsDetailPresenter.jumpToDetailActivity(this, pos, relatedItem, "related");
    }

    protected void shareToWhatsApp(NewsItem newsItem) {
        socialPresenter.shareToWhatsApp(newsItem);
    }

    // Loads immediately in quick view, for live or YouTube items, or when showQuickViewButton is false.
    // Otherwise the request is parked in pendingImages, keyed by src. A second request for the
    // same src replaces the earlier callback.
    void loadImageOrDefer(String src, JsCallback callback) {
        // images wait until the quick view is shown
        if (isQuickViewMode || newsItem.isLiveVideo() || newsItem.isYoutube()
                || !newsItem.showQuickViewButton) {
            detailPresenter.loadImage(src, callback);
        } else {
            pendingImages.put(src, callback);
        }
    }

    // Empty results turn load-more off and show the no-comment view. After either path a tip may
    // be offered, and a scroll left pending by the comment bar is carried out.
    protected void onCommentsLoaded(List<Comment> newComments) {
        isCommentsFetched = true;
        commentListView.finishLoadMore();
        if (ListUtils.isNotEmpty(newComments)) {
            headerView.hideNoComment();
            appendComments(newComments);
        } else {
            commentListView.setLoadMoreStates(false);
            updateNoCommentView(newComments);
        }

        showOnboardingTip();
        if (pendingScrollToComments) {
            pendingScrollToComments = false;
            commentListView.setSelection(1);
        }
    }

    // Reached from quickViewLoadContentFinish or MSG_LOAD_BELOW_CONTENT. isContentShown makes the
    // header sections, no-comment view and related and comment fetches run once per load.
    protected void onContentReady() {
        if (isFinishing() || isContentShown) {
            return;
        }
        isContentShown = true;
        headerView.showHeaderViews();
        headerView.showNoComment();
        fetchRelatedAndComments();
    }

    // Subclasses can supply a different header.
    protected DetailHeaderView createHeaderView() {
        return new NormalNewsHeader(this);
    }

    // An open comment dialog consumes the first back press. Liked or commented items set a result.
    // A cancelled login consumes one press. Otherwise the page may return to the main screen
    // before finishing.
    @Override
    public void onBackPressed() {
        if (commentPresenter.isCommentDialogShow) {
            commentPresenter.hideCommentDialog();
            return;
        }
        if (hasLiked || hasCommented) {
            setResultAndFinish();
        }
        if (loginCancelled) {
            loginCancelled = false;
            return;
        }
        goToMainIfLoggedIn();
        super.onBackPressed();
    }

    @Override
    public void onChangeFavIcon(boolean on, int imgRes, boolean hasSetBackImageTrue) {
        // The third argument decides clickability, and newsItem.liked follows the favorite state.
        favoriteLayout.setClickable(hasSetBackImageTrue);
        newsItem.liked = on;
        setFavoriteIcon(imgRes);
    }

    @Override
    public void onChangeLikeIcon(NewsItem update, boolean hidden, boolean status) {
        // Takes the server's like count when one is given, and re-enables the button only when
        // status is true.
        if (update != null) {
            newsItem.likeCount = update.likeCount;
        }
        refreshLikeCount();
        if (likeButton != null && status) {
            likeButton.setClickable(true);
        }
        detailPresenter.updateLikeStatus(newsItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    // Both handlers are cleared before release so delayed tips, like updates and share events
    // cannot run against released views.
    @Override
    protected void onDestroy() {
        releaseViews();

        mainHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        releaseResources();

        boolean isDebug = BuildConfig.DEBUG;
        if (summaryView != null) {
            summaryView.release();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        if (shareLayout != null) {
            shareLayout.clearAnimation();
            shareLayout.removeAllViews();
        }
        super.onDestroy();
    }

    public void onEventMainThread(final IndexBox box) {
        NewsWebView webView = headerView.getDetailQuickView();
        // Index 1 asks the page script to reload its image mode and index 2 its GIF mode; other
        // indexes are ignored.
        switch (box.index) {
            case 1:
                if (webView != null) {
                    webView.callJavaScript("NDB.updateImgLoadType()");
                }
                break;
            case 2:
                if (webView != null) {
                    webView.callJavaScript("NDB.updateGifLoadType()");
                }
                break;
        }
    }

    public void onEventMainThread(ArticleHolder holder) {
        // Index 1 flags a report of this item, 2 and 3 re-enable the like button, and 11 shows the
        // not-found page for this item. Index 13 refreshes this item from the event and runs it
        // through onNewsFetched.
        switch (holder.index) {
            case 1:
                if (holder.article != null && holder.article.newsId.equals(newsItem.newsId)) {
                    EventFactory.putBundleBoolean(newsItem, "is_report", true);
                }
                break;
            case 2:
            case 3:
                if (likeButton != null) {
                    likeButton.setClickable(true);
                }
                break;
            case 11:
                if (holder.article != null && holder.article.newsId.equals(newsItem.newsId)) {
                    showNotFound();
                }
                break;
            case 13:
                if (newsItem != null && newsItem.newsId.equals(holder.article.newsId)) {
                    newsItem.updateFrom(holder.article);
                    onNewsFetched(newsItem);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(MediaState state) {
        // Only a follow state of this article's own media (its id is in title) changes the button.
        if (state.count != 1 || !TextUtils.equals(state.title, newsItem.tagline)) {
            return;
        }

        // The event's loading field becomes the subscribe button's state.
        headerView.getNewsSubscribeView().setSubscribed(state.loading);
    }

    // The hot comments header is created and added to the list on the first non-empty result;
    // later results only replace its comments.
    public void onFetchHotComments(List<Comment> comments) {
        if (ListUtils.isEmpty(comments)) {
            return;
        }
        if (hotCommentsView == null) {
            hotCommentsView = new HotCommentsView(this);
            hotCommentsView.setPresenter(commentPresenter);
            hotCommentsView.setNewsItem(newsItem);
            commentListView.addHeaderView(hotCommentsView.getView());
        }
        hasHotComments = true;
        hotCommentsView.setComments(comments);
    }

    @Override
    public void onFetchedComments(CommentCache commentCache) {
        // No cache means no comments: load-more stops and the no-comment view shows.
        if (commentCache == null) {
            commentListView.finishLoadMore();
            commentListView.setLoadMoreStates(false);
            updateNoCommentView(Collections.<Comment> emptyList());
            return;
        }
        commentListView.setLoadMoreStates(true);
        // comments fill the hot comments header and pendingComments fill the main list. total
        // becomes the count, so a total of 12 shows 12.
        onFetchHotComments(commentCache.comments);
        onCommentsLoaded(commentCache.pendingComments);
        newsItem.commentCount = commentCache.total;
        refreshCommentCount();
    }

    @Override
    public void onFetchedNewsContent(final NewsItem newsItem) {
        // The quick view loads the current item, not the fetched one, unless the fetched item is
        // live or YouTube.
        if (headerView.getDetailQuickView() != null
                && !(newsItem != null && (newsItem.isLiveVideo() || newsItem.isYoutube()))) {
            headerView.getDetailQuickView().loadNews(this.newsItem);
        }
        attachHelpers();
        // Set even when the fetch fails, so the comment controls stop waiting on it.
        isContentFetched = true;
        if (newsItem == null) {
            isVisibleToUser = false;
            isNewsMissing = true;
            updateTitle();
            onFetchFailed();
            return;
        }
        onNewsFetched(newsItem);
        // Read tracking for promotions starts with the merged item once the list and quick view
        // are known.
        promotionPresenter.beginRead(commentListView, headerView.getDetailQuickView(), this.newsItem);
    }

    @Override
    public void onLoadMoreComment(List<Comment> comments) {
        if (!ListUtils.isEmpty(comments)) {
            this.appendComments(comments);
        }
        commentListView.finishLoadMore();
    }

    @Override
    public void onLogin(User user) {
        // After login, the post layout reopens with the user's name and portrait and the reply
        // target from before the login.
        super.onLogin(user);
        commentPresenter.showPostCommentLayout();
        commentPresenter.setupCommentUser(user.name, user.portraitUrl);
        commentPresenter.setLoginReplyComment(newsArgs.replyComment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            showFontDialog();
        }
        // Returns true for every item, so no item falls through to the default handling.
        return true;
    }

    public void onOriginLoadFailed() {
        isOriginLoadFailed = true;
        if (summaryView != null) {
            summaryView.showOriginFailed(isOriginLoadFailed);
        }
    }

    public void onOriginProgressShow() {
        updateProgressBar();
    }

    // Closes the comment input and pauses the header. For articles that are only pausing, not
    // finishing, shouldLogRead is cleared before the read is recorded.
    @Override
    protected void onPause() {
        if (commentPresenter != null && commentPresenter.isCommentLayoutShowing()) {
            hideCommentInput();
        }
        if (headerView != null) {
            headerView.onPause();
        }
        contentHelper.resumePlayback();
        if (newsItem.isArticle() && !isFinishing()) {
            shouldLogRead = false;
            trackRead();
        }

        super.onPause();
    }

    @Override
    public void onPostComment(Comment comment) {
        // A null comment changes nothing.
        if (comment != null) {
            commentListView.setLoadMoreStates(true);
            commentCountView.setVisibility(View.VISIBLE);
            // The new comment leads the list (updateComment only replaces a comment it holds).
            commentAdapter.getItems().add(0, comment);
            commentAdapter.updateComment(comment);

            // The first-comment toast depends on the count before the increment.
            if (newsItem.commentCount == 0) {
                ToastUtils.showFirstCommentToast();
            }

            // The count goes up locally and is passed to the presenter. Then the list scrolls to
            // the new comment, the celebration starts and the comment is flagged for analytics.
            newsItem.commentCount++;
            commentCountView.setText(formatCommentCount());
            detailPresenter.updateCommentCount(newsItem);
            hasCommented = true;
            scrollToSelectedComment();
            detailPresenter.createCelebrateLayout();
            EventFactory.putBundleBoolean(newsItem, "is_comment", true);
            headerView.hideNoComment();
            PendingEventCounter.getInstance().countManny();
        }
    }

    // The first call only records the menu. Later calls hide item 0 of the incoming menu on the
    // not-found page.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (optionsMenu != null) {
            if (isNotFound && optionsMenu.size() > 0) {
                menu.getItem(0).setVisible(false);
            }
        }
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    // With network, a finished refresh fades out the loader if needed.
    @Override
    public void onRefreshComplete() {
        if (isNetworkAvailable()) {
            fadeOutLoadingIfNeeded();
        }
    }

    @Override
    public void onRefreshStart() {
        // With network, the loader is shown again when a refresh starts.
        if (isNetworkAvailable()) {
            loadingImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // readTracker starts before super.onResume so the read time covers the whole visible
        // period.
        trackOpen();
        super.onResume();

        if (headerView != null) {
            headerView.onResume();
        }

        // Writes the first-visit marker only when none is stored.
        if (TextUtils.isEmpty(AppSettings.getInstance().getFirstTimeInDetail())) {
            AppSettings.getInstance().setFirstTimeInDetail("first.in");
        }

        // Counted on every resume, including returns from other screens.
        TipsConfig.getInstance().incrementFavoriteTimes();
        boolean isDebug = BuildConfig.DEBUG;
        UserConfig.getInstance().setLastOpenAppTime(System.currentTimeMillis());
        // Returning from a share started in the guide dialog shows the finish dialog once, if tips
        // are still enabled.
        if (pendingShareGuide && DynamicConfig.getInstance().isWhatsappShareShowTips()) {
            pendingShareGuide = false;
            if (shareGuideHelper == null) {
                shareGuideHelper = new ShareDialogHelper(this);
            }
            shareGuideHelper.showFinishDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry timed read event and cancels any running summary task.
        FlurryAgent.endTimedEvent(readEventName);

        if (contentTask != null) {
            contentTask.cancel(true);
            contentTask = null;
        }
    }

    // Factory hook for the scroll tracker, called once in onViewsCreated.
    protected ScrollProgressTracker onSendSuccess() {
        return new ScrollProgressTracker();
    }

    // Shows only the quick view and gives it the current item.
    protected void onTabSwitched() {
        // show quick view only.
        if (headerView.getDetailQuickView() != null) {
            showQuickViewOnly();
            headerView.getDetailQuickView().showNews(newsItem);
        }
    }


    // Runs onContentReady later through mainHandler rather than directly.
    public void quickViewLoadContentFinish() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                onContentReady();
            }
        });
    }

    public void showOriginFailedLayout() {
        if (summaryView != null) {
            summaryView.showOriginFailed(isOriginLoadFailed);
        }
    }

    public void showSummaryAlphaView() {
        if (summaryView != null) {
            summaryView.showSummaryAlpha();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The slide-in transition is used only when another activity or the main screen exists to
        // slide over.
        if (ActivityStack.size() > 1 || MainActivity.getInstance() != null) {
            this.overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }
    }

    // The celebration layer is inflated on first use. It sits 255 dp from the top when the video
    // helper is visible, so it does not cover the video.
    @Override
    public void startCelebrateAnim(List<String> celebrateList) {
        if (celebrateStub == null) {
            return;
        }
        if (celebrateLayout == null) {
            celebrateLayout = (FallCelebrateLayout) celebrateStub.inflate().findViewById(
                    R.id.comment_celebrate_layout);
            if (contentHelper.isVisible()) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.topMargin = DeviceInfo.dpToPx(this, 255.0F);
                celebrateLayout.setLayoutParams(lp);
            }
        }
        celebrateLayout.celebrate(celebrateList);
    }

    protected void hideShareLayoutDelayed() {
        // Shows the share bar with its animation unless it is already visible or the page is
        // finishing.
        if (shareLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        shareLayout.showWithAnimation();
    }

    protected void showShareLayout() {
        // Fades in only from GONE, with no comment input open and no share animation running.
        if (shareLayout.getVisibility() == View.GONE && !commentPresenter.isCommentLayoutShowing()
                && !isAnimating) {
            isAnimating = true;
            shareLayout.fadeIn(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });
        }
    }

    // Stores the progress, refreshes the bar and sets its value; at 100 or more the bar is hidden.
    public void updateOriginProgress(int progress) {
        originProgress = progress;
        updateProgressBar();
        mProgressBar.setProgress(progress);
        if (progress >= 100) {
            hideProgressBar();
        }
    }

    protected void trackNewsRead() {
        // Logs the click-begin event at once, with list position.
        LogManager.getInstance().logNow(ActionEvents.clickBeginEvent(newsItem,
                newsArgs.listPos));
    }

    // The back button slides the page out when another activity is on the stack and otherwise runs
    // onBackPressed. Live and YouTube items skip the media toolbar and the quick view toggle, so
    // both stay null.
    @SuppressWarnings("deprecation")
    protected void initToolbar() {
        toolbarTitleView = findViewByIdAndCast(R.id.toolbar_title);
        titleIconLayout = findViewByIdAndCast(R.id.title_icon_layout);
        titleIconView = findViewByIdAndCast(R.id.news_media_title_icon_iv);
        ImageView menuBtn = findViewByIdAndCast(R.id.menu_btn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontDialog();
            }
        });
        backButton = findViewByIdAndCast(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.belvalin.utils.ActivityStack.size() > 1) {
                    swipeHelper.getSwipeBackLayout().slideOut();
                } else {
                    onBackPressed();
                }
            }
        });
        if (newsItem.isLiveVideo() || newsItem.isYoutube()) {
            titleIconView = findViewByIdAndCast(R.id.news_media_title_icon_iv);
        } else {
            initMediaToolbar();
            quickViewToggleButton = findViewByIdAndCast(R.id.change_quick_view_btn);
            updateToggleVisibility();
            bindToggleClick();
        }

        if (newsItem.isHoroscope()) {
            titleIconLayout.setVisibility(View.GONE);
            toolbarMediaLayout.setVisibility(View.GONE);
        }
    }

    // The media layout is optional; without it the icon and name are not looked up and no click is
    // bound.
    @SuppressWarnings("deprecation")
    protected void initMediaToolbar() {
        toolbarMediaLayout = (RelativeLayout) findViewById(R.id.toolbar_media_layout);
        if (toolbarMediaLayout == null) {
            return;
        }

        toolbarMediaIcon = (CircleImageView) findViewById(R.id.toobar_media_iv);
        toolbarMediaName = (TextView) findViewById(R.id.toobar_media_name_tv);

        toolbarMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.mediaView("detail_top");
                detailPresenter.jumpToMediaActivity(newsItem);
            }
        });
    }

    protected void updateTitle() {
        String titleStr = toolbarTitleView.getText().toString();
        int titleVisibility = toolbarTitleView.getVisibility();

        if (!(newsItem.isLiveVideo() || newsItem.isYoutube())
                && toolbarMediaIcon != null) {
            ImageDisplayer.getInstance().showWithOptions(newsItem.sourceId, toolbarMediaIcon,
                    ImageOptions.getMediaOptions());
            toolbarMediaName.setText(newsItem.url);
        }

        if (titleStr.equals(newsItem.url) && titleVisibility == View.VISIBLE) {
            return;
        }
        if ((newsItem.isLiveVideo() || newsItem.isYoutube()) && titleIconView != null) {
            toolbarTitleView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(25)
            });
            toolbarTitleView.setText(newsItem.url);
            ImageDisplayer.getInstance().showWithOptions(newsItem.sourceId, titleIconView,
                    ImageOptions.getMediaOptions());
        } else {
            if (newsItem.isMp) {
                updateTitleOnScroll();
            } else {
                if (TextUtils.isEmpty(newsItem.tagline) && !TextUtils.isEmpty(newsItem.summary)
                        && newsItem.summary.startsWith("http://")) {
                    String newsUrl = newsItem.summary;
                    toolbarTitleView.setText(newsUrl.replace("http://", "").replace("/", ""));
                } else {
                    toolbarTitleView.setText(newsItem.tagline);
                }
            }
        }
    }

    // Facebook shares go through the social presenter, and every other platform goes through
    // onShareClicked and WhatsApp. Each tap records its platform as the share target.
    protected void initRightShare() {
        shareLayout = findViewByIdAndCast(R.id.detail_right_share_layout);
        shareLayout.setNews(newsItem);
        shareLayout.setOnClickPlatformListener(new RightShareLayout.PlatformClickListener() {
            @Override
            public void onClick(String platform) {
                if (platform.equals("facebook")) {
                    socialPresenter.shareNewsToFacebook(newsItem);
                } else {
                    onShareClicked();
                }
                recordShareTarget(platform);
                AnalyticsEvents.share("float", platform, newsItem.tagJson);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setStatus4FullScreen(ViewGroup layoutBar, boolean full) {
        // Full screen removes the status bar padding and turns swipe back off; leaving it restores
        // both.
        if (full) {
            layoutBar.setPadding(0, 0, 0, 0);
        } else {
            layoutBar.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
        setSwipeDisabled(full);
    }

    @Override
    public void showRelativeNews(List<NewsItem> newsItemList) {
        if (ListUtils.isEmpty(newsItemList)) {
            return;
        }
        relatedNews = newsItemList;
        headerView.showRelatedNews(newsItemList, this.newsItem, relatedClickListener);
        newsItem.extras.putInt("related_news_count", newsItemList.size());
    }

    @Override
    public View getShareLayout() {
        return shareLayout;
    }

    @Override
    protected void onBeforeCreate() {
        // FLAG_DISMISS_KEYGUARD lets this window dismiss a non-secure lock screen when opened from
        // it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onBeforeCreate();
    }


    @Override
    public void hideActionLayout() {
        // INVISIBLE keeps the bar's space so the list does not jump when it reappears.
        actionsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void exitAnimation() {
        // The exit animation plays only when another activity or the main screen remains
        // underneath.
        if (ActivityStack.size() > 1 || MainActivity.getInstance() != null) {
            super.exitAnimation();
        }
    }

    @Override
    public void likeSuccess(Comment comment) {
        // The liked comment is updated in the main list and passed to the hot comments header.
        if (commentAdapter != null) {
            commentAdapter.updateComment(comment);
        }

        if (hotCommentsView != null) {
            hotCommentsView.addComment(comment);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyStatusBarColor() {
        // Sets a white status bar, then applies the base class's status bar style.
        StatusBarUtils.setStatusBarBackgroundColor(this, Color.WHITE);
        applyStatusBarStyle();
    }
}
