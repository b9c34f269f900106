/*
 * Binds the like, comment, share, report, download and favorite controls of one news list row to a
 * NewsItem. The constructor finds the views and attaches a NewsActionPresenter, which answers
 * through the NewsListViewContract callbacks. bind must run before any click, because every
 * handler reads newsItem. A like updates the badge and icon at once and then asks the presenter. A
 * share goes to WhatsApp, records statistics and updates the badge after a delay on a shared
 * Handler, whose pending posts bind clears when the row is reused.
 */
package com.belvalin.adapters.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsFeedbackPresenter;
import com.belvalin.mvp.ui.newsdetail.contract.NewsListViewContract;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.tracking.ArticleEventLogger;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.res.R;
import com.belvalin.utils.image.NewsImageSaver;
import com.belvalin.utils.image.ShareImageRenderer;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.TextDrawableView;

import java.io.File;

public class NewsActionBar implements View.OnClickListener, NewsListViewContract {
    /**
     * Set by bind. Handlers and bindActions dereference it, so it must be bound first.
     */
    protected NewsItem newsItem;
    protected int position;
    protected boolean fromFavorite;
    protected Context context;
    protected View rootView;
    protected NewsActionPresenter presenter;

    protected ImageButton favoriteButton;
    /**
     * These views are found once in the constructor and may be null if the layout lacks the id;
     * bindActions skips any that are null.
     */
    View actionLayout;
    TextDrawableView shareView;
    TextDrawableView commentView;
    TextDrawableView likeView;
    TextDrawableView reportView;
    TextDrawableView downloadView;
    private NewsFeedbackPresenter reportPresenter;
    /**
     * True while an image save waits for its callback; further download clicks are ignored
     * meanwhile.
     */
    private boolean busy = false;
    /**
     * Carries the delayed share-badge update; bind and every new share clear its pending posts.
     */
    private final Handler handler = new Handler();

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareWithStats(v.getContext());
        }
    };

    public static String getActionTag(boolean fromFavorite, NewsItem item) {
        // In the favorites list the tag is always "favorite"; everywhere else it is the item's
        // source name. The tag is passed to the presenter and to analytics.
        return fromFavorite ? "favorite" : item.getNewsSourceName();
    }

    private void updateLikeBadge(NewsItem item) {
        if (likeView != null) {
            // A null item leaves the badge unchanged.
            if (item == null) {
                return;
            }
            likeView.setBadgeCount(item.likeCount);
        }
    }

    private void initViews() {
        actionLayout = findView(R.id.news_action_layout);

        shareView = findView(R.id.news_action_share);
        commentView = findView(R.id.news_action_comment);
        likeView = findView(R.id.news_action_like);
        reportView = findView(R.id.news_action_report);
        downloadView = findView(R.id.news_action_download);
    }

    private void toggleLike() {
        // A fast repeat tap is ignored here, although onClick still plays the animation.
        if (FastClickUtils.isFastClick()) return;
        if (!BelvaLinApp.getInstance().getDataManager().isOnline()) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return;
        }
        if (likeView != null) {
            // Here newsItem.hidden holds the current like state. Example: with hidden true and 3
            // likes the count becomes 2, and with 0 likes it stays 0. With hidden false and 3
            // likes it becomes 4. The icon switches before the presenter answers, and
            // onChangeLikeIcon later applies the result.
            newsItem.likeCount = newsItem.hidden ?
                    (newsItem.likeCount > 0 ? newsItem.likeCount - 1 : 0) : newsItem.likeCount + 1;
            updateLikeBadge(newsItem);
            setLikeIcon(!newsItem.hidden, likeView);
            presenter.doLike(newsItem, getActionTag(fromFavorite, newsItem));
        }
    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(int id) {
        // An id of -1 yields null, so a layout without a given view can pass -1.
        return id == -1 ? null : (T) rootView.findViewById(id);
    }

    protected void bindActions() {
        final Resources r = rootView.getContext().getResources();
        int textSize = r.getDimensionPixelSize(R.dimen.news_action_text_size);

        if (likeView != null) {
            likeView.setOnClickListener(this);
            // The icon starts selected when hidden is true.
            setLikeIcon(newsItem.hidden, likeView);
            likeView.setBadgeCount(newsItem.likeCount);
            likeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            likeView.setText(R.string.like);
        }
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(this);
        }
        if (commentView != null) {
            commentView.setOnClickListener(this);
            commentView.setBadgeCount(newsItem.commentCount);
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            commentView.setText(R.string.comments);
        }
        if (shareView != null) {
            shareView.setBadgeCount(newsItem.shareCount);
            // Share has its own listener and so bypasses the fast-click guard in onClick.
            shareView.setOnClickListener(shareClickListener);
            shareView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            shareView.setText(r.getString(R.string.share));
        }
        if (reportView != null) {
            // In favorites the report view stays in the layout but is invisible and gets no click
            // listener. showReportMenu also checks visibility.
            if (fromFavorite) {
                reportView.setVisibility(View.INVISIBLE);
            } else {
                reportView.setOnClickListener(this);
            }
            reportView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            reportView.setText(R.string.report);
        }
        if (downloadView != null) {
            // Download is offered only when canDownload allows it (image items here), and its icon
            // is refreshed at that point.
            if (canDownload()) {
                downloadView.setOnClickListener(this);
                updateDownloadIcon();
                downloadView.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.GONE);
            }
            downloadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            downloadView.setText(R.string.download);
        }
    }

    protected void setFavoriteBackground(int favIconResId, boolean favState, ImageButton imageButton) {
        // favState is not used here; only the resource is applied.
        imageButton.setBackgroundResource(favIconResId);
    }

    public void shareToWhatsApp(Context context) {
        // Each share creates a new SocialPresenter attached to the given context.
        SocialPresenter socialPresenter = new SocialPresenter(MainActivity.getInstance());
        socialPresenter.attach(context, null);
        socialPresenter.shareToWhatsApp(newsItem);
    }

    public void onViewClicked(View view) {
    }

    public void openDetail(NewsItem item) {
        if (FastClickUtils.isFastClick()) return;

        // The comment button opens the detail screen, passing the bound position and the action
        // tag.
        final Context v = rootView.getContext();
        final String newsSource = getActionTag(fromFavorite, item);
        NewsDetailPresenter.jumpToDetailActivity(v, position, item, newsSource);
    }

    public void bind(NewsItem item, int position) {
        this.position = position;
        newsItem = item;
        // Drops a pending badge update from the previous share. Without this, the delayed runnable
        // would read the newly bound item.
        handler.removeCallbacksAndMessages(null);
        bindActions();
    }

    public void setFromFavorite(boolean fromFavorite) {
        this.fromFavorite = fromFavorite;
    }

    protected void setLikeIcon(boolean selected, TextDrawableView likeView) {
        final int likeIconId = selected ?
                R.drawable.home_icon_like_selected : R.drawable.home_icon_like_default;
        likeView.setActionDrawable(likeIconId);
    }

    protected void shareWithStats(final Context context) {
        shareToWhatsApp(context);
        AnalyticsEvents.share("list", "whatsapp", newsItem.tagJson);
        NewsDetailPresenter.sendShareStatistics(newsItem, position, "whatsapp", "list_item");
        // Raises the share count and schedules the badge refresh.
        incrementCommentCount();
    }

    protected void onDownloadClick(View view) {
        if (busy) return;

        // The saver calls back only when there is an image URL, so only then is the bar busy.
        busy = !TextUtils.isEmpty(newsItem.getFirstImageUrl());
        AnalyticsEvents.downloadImage("list", newsItem.tagJson);
        // The callback clears busy and refreshes the icon whether or not the save succeeded.
        NewsImageSaver.saveNewsImage(view.getContext(), newsItem, newsItem.getFirstImageUrl(), newsItem.newsId, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                busy = false;
                updateDownloadIcon();
            }
        });
    }

    public void markClicked(NewsItem item) {
        // This changes the passed item's source and extras before the read task is submitted.
        item.setNewsSource(getActionTag(fromFavorite, item));
        item.extras.putString("action", "click");
        ApiFactory.createArticleApi().submitReadTask(item, null);
    }

    protected boolean canDownload() {
        return newsItem.isImageType();
    }

    public void updateDownloadIcon() {
        if (downloadView != null) {
            final int resId = isDownloaded() ?
                    R.drawable.image_downloaded : R.drawable.image_download;
            downloadView.setActionDrawable(resId);
        }
    }

    public void onCommentClick(NewsItem item) {
        ArticleEventLogger.logReadArticle(item.recTag, getActionTag(fromFavorite, item), !item.isLocalOnly());
        AnalyticsEvents.readArticle(item, getActionTag(fromFavorite, item));
    }

    protected void playScaleAnimation(final View view) {
        // Scales to 105% over 100 ms, then snaps back to full size when the animation ends,
        // without animating back.
        view.animate()
                .scaleY(1.05f)
                .scaleX(1.05f)
                .setDuration(100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setScaleY(1.0f);
                        view.setScaleX(1.0f);
                    }
                }).start();
    }

    protected boolean isDownloaded() {
        // An item counts as downloaded when the share file for its newsId exists. downloadView
        // must be non-null, which updateDownloadIcon checks before calling this.
        File f = ShareImageRenderer.getShareFile(downloadView.getContext(), newsItem.newsId);
        return f != null && f.exists();
    }

    public void incrementCommentCount() {
        // Example: two shares within 600 ms raise shareCount by 2, but only the second post runs,
        // so the badge and repository call happen once.
        handler.removeCallbacksAndMessages(null);
        newsItem.shareCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareView.setBadgeCount(newsItem.shareCount);
                NewsRepository.create().deleteItem(newsItem);
            }
        }, 600);
    }

    public boolean isFromFavorite() {
        return fromFavorite;
    }

    protected void showReportMenu() {
        // A report view hidden for favorites makes this a no-op.
        if (reportView.getVisibility() != View.VISIBLE) return;

        if (reportPresenter == null) {
            reportPresenter = new NewsFeedbackPresenter(context);
        }
        reportPresenter.showFeedback(newsItem, position);
    }

    public void hide() {
        if (actionLayout != null) {
            actionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChangeFavIcon(boolean favState, int favIconResId, boolean favEnable) {
        // The favorite state is stored in liked.
        newsItem.liked = favState;
        if (favoriteButton != null) {
            favoriteButton.setClickable(favEnable);
            setFavoriteBackground(favIconResId, favState, favoriteButton);
        }
    }

    @Override
    public void onChangeLikeIcon(NewsItem item, boolean likeState, boolean likeEnable) {
        // Ignores answers for an item other than the one bound now, for example after the row was
        // recycled.
        if (newsItem == null || !newsItem.newsId.equals(item.newsId)) {
            return;
        }
        // The selected state follows item.hidden, while the icon follows likeState from the
        // presenter.
        likeView.setSelected(item.hidden);
        updateLikeBadge(item);
        setLikeIcon(likeState, likeView);
    }

    @Override
    public void onClick(View view) {
        // One guard covers every other click. toggleLike and openDetail call it themselves.
        final int viewId = view.getId();
        if (viewId != R.id.news_action_like && viewId != R.id.news_action_comment
                && FastClickUtils.isFastClick()) return;
        if (viewId == R.id.news_action_like) {
            toggleLike();
            // The animation plays even when toggleLike returned early.
            playScaleAnimation(view);
        } else if (viewId == R.id.news_action_download) {
            onDownloadClick(view);
        } else if (viewId == R.id.news_action_comment) {
            openDetail(newsItem);
        } else if (viewId == R.id.news_action_report) {
            showReportMenu();
        }
    }

    public NewsActionBar(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        // The presenter is attached to this bar before the views are found; it calls back through
        // the contract methods.
        presenter = new NewsActionPresenter();
        presenter.attach(context, this);

        initViews();
    }
}
