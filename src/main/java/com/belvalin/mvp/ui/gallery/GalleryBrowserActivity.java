/*
 * Full-screen gallery for one news item. onCreate takes the item from NewsItemBus and the position
 * and source from the intent, builds a GalleryAdapter, then queries favorite state and loads
 * related news and an ad. Page changes translate pager positions around the inserted continue and
 * related pages and hide the action controls on those pages, while maxPosition keeps the furthest
 * page reached. ArticleHolder events for the same news update the item, the report flag and the
 * comment count. onDestroy turns the furthest page into a read percentage for the read tracker and
 * analytics, then releases the ad and registrations.
 */
package com.belvalin.mvp.ui.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.ad.dispatch.AdDispatcher;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.dialog.SaveImageDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.ActivityStack;
import com.belvalin.mvp.ui.newsdetail.contract.NewsListViewContract;
import com.belvalin.mvp.ui.newsdetail.tracking.ArticleEventLogger;
import com.belvalin.mvp.ui.newsdetail.tracking2.DetailReadTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.SwipeBackHelper;
import com.belvalin.utils.toast.ToastUtils;
import com.simple.imagebrowser.ImageBrowserActivity;
import com.simple.imagebrowser.adapter.PhotoPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryBrowserActivity extends ImageBrowserActivity implements View.OnClickListener, AdLoadListener, NewsListViewContract {
    /**
     * Static, so all gallery screens share one article API instance.
     */
    private static ArticleApi articleApi = ApiFactory.createArticleApi();

    private SwipeBackHelper swipeBackHelper;

    private DetailReadTracker readTracker = new DetailReadTracker();

    /**
     * Name of the timed analytics event that onDestroy ends.
     */
    private String eventName = "readArticle";

    private ImageView favoriteIcon;
    private TextView commentCountText;
    private TextView descText;
    /**
     * List position from the intent. It is passed to the read tracker and to the comments screen.
     */
    private int newsPosition;

    private AdDispatcher adHelper;
    private GalleryAdapter adapter;
    /**
     * Highest pager position seen, including extra pages. It starts at 0 and only grows.
     */
    private int maxPosition;
    private NewsItem newsItem;
    private NewsActionPresenter actionPresenter;

    private View descLayout;

    private View actionLayout;
    /**
     * Stays empty unless readSourceFromIntent runs, which defaults it to "main". onDestroy passes
     * it to the read tracker.
     */
    private String newsSource = "";

    @Override
    protected int getLayoutId() {
        return R.layout.galary_imagebrowser_layout;
    }

    /**
     * Without a news item nothing is logged and the source stays empty. The read event records
     * whether the item is not local-only.
     */
    private void readSourceFromIntent(Intent intent) {
        if (newsItem == null || intent == null) {
            return;
        }

        newsSource = intent.getStringExtra("news_source");
        if (TextUtils.isEmpty(newsSource)) {
            newsSource = "main";
        }

        ArticleEventLogger.logReadArticle(newsItem.recTag, newsSource, !newsItem.isLocalOnly());
        AnalyticsEvents.readArticle(newsItem, newsSource);
    }

    /**
     * Needs the comment count view and actionPresenter, which is why onCreate builds both before
     * calling setNews.
     */
    private void setupNewsItem(NewsItem newsItem) {
        if (newsItem != null) {
            updateCommentCount(newsItem);
            actionPresenter.isNewsFavorited(UserSession.getInstance().getUser().id, newsItem.newsId, true);
        }
    }

    private void showDesc(String text) {

        descLayout.setVisibility(View.VISIBLE);
        descText.setText(text);
    }

    /**
     * Matches by news id. It is false when either side has no article.
     */
    private boolean isSameNews(ArticleHolder holder) {
        return (newsItem != null && holder.article != null && newsItem.newsId.equals(holder.article.newsId));
    }

    private void showSaveDialog(final Bitmap bitmap) {
        final SaveImageDialog dialog = new SaveImageDialog(this);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmap(bitmap);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null item shows a timeout toast and finishes the screen, but onCreate still continues
     * after this returns, so its later steps each tolerate a null item.
     */
    public void setNews(NewsItem newsItem, int newsPosition) {
        this.newsItem = newsItem;
        if (this.newsItem == null) {
            ToastUtils.showShortToast(this, R.string.request_timeout);
            finish();
            return;
        }

        setupNewsItem(newsItem);

        this.newsPosition = newsPosition;
        readTracker.start(this.newsItem, newsPosition);
    }

    private void updateCommentCount(NewsItem newsItem) {
        if (newsItem.commentCount > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(String.valueOf(newsItem.commentCount));
        } else {
            commentCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the image's thumbUrl as the caption when present, otherwise the source name. The
     * position is a pager position, so the continue and related pages, which map to no image, fall
     * back to the source name.
     */
    private String getDescription(int position) {
        if (newsItem == null) {
            return "";
        }
        String desc = newsItem.getSourceName();
        if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pagerAdapter.getCount() > position) {
            ImageItem item = getGalleryAdapter().getImageItem(position);
            if (item != null && !TextUtils.isEmpty(item.thumbUrl)) {
                desc = item.thumbUrl;
            }
        }
        return desc;
    }

    private void initViews() {
        // An ad is requested only when there is a news item, and a loaded ad comes back through
        // onLoadNativeAd.
        adHelper = AdDispatcher.createQuinary(getApplicationContext(), this);
        if (newsItem != null) {
            adHelper.requestAd(newsItem.adType, newsItem.recTag);
        }
    }

    private void initShareHelper() {
        swipeBackHelper = SwipeBackHelper.create().attach(this);
    }

    private void markAsLiked() {
        // Besides querying like and favorite state, this marks the item read and stores the read
        // flag in the database.
        if (newsItem == null || TextUtils.isEmpty(newsItem.newsId)) {
            return;
        }

        actionPresenter.showLikeState(newsItem);
        actionPresenter.isNewsFavorited(UserSession.getInstance().getUser().id, newsItem.newsId, true);
        newsItem.read = true;
        NewsRepository.create().saveItem(newsItem);
    }

    @Override
    public void setAdapter(PhotoPagerAdapter adapter) {
        super.setAdapter(adapter);

        setupImageCallback();

        getGalleryAdapter().setContinueListener(new GalleryAdapter.ContinueListener() {
            @Override
            public void onContinueBrowsing() {
                // Position 21 is the first page after the continue page at 20, which shows image
                // index 20.
                viewPager.setCurrentItem(21);
            }
        });
    }

    private void setupImageCallback() {
        if (pagerAdapter instanceof GalleryAdapter) {
            ((GalleryAdapter) pagerAdapter).setImageLongClickListener(new GalleryAdapter.ImageLongClickListener() {
                @Override
                public void onImageLongClick(Bitmap bitmap) {
                    showSaveDialog(bitmap);
                }
            });
        }
    }

    private GalleryAdapter getGalleryAdapter() {
        if (pagerAdapter instanceof GalleryAdapter) {
            return (GalleryAdapter) pagerAdapter;
        }
        return null;
    }

    private void initDescription() {
        showDesc(getDescription(0));
        loadRelatedNews();
    }

    /**
     * Reports the furthest page as a 1-based position over the total page count, extra pages
     * included. For example, maxPosition 9 of 20 pages gives raw_pos "10/20" and percent 0.5.
     */
    private void logPercentEvent() {
        Map<String, String> params = new HashMap<>();
        int viewPos = maxPosition + 1;
        params.put("raw_pos", viewPos + "/" + getGalleryAdapter().getCount());
        params.put("position", "" + viewPos);
        params.put("percent", "" + viewPos * 1.0f / getGalleryAdapter().getCount());
        FlurryAgent.logEvent("gallery_percent", params);
    }

    @Override
    public void onPageChanged(int position) {
        currentPosition = position;

        GalleryAdapter galleryAdapter = getGalleryAdapter();
        if (galleryAdapter == null) {
            return;
        }

        // The related news page and the continue-browsing page hide the image controls
        int maxPos = galleryAdapter.getCount();
        // The pre-decrement turns the page count into the last index before comparing. For
        // example, with 32 pages, positions 31 and 20 take this branch when continue browsing
        // applies.
        if (galleryAdapter.hasRelatedNews() && (position == --maxPos || (galleryAdapter.hasContinueBrowsing() && position == 20))) {
            indicatorView.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
            descLayout.setVisibility(View.GONE);
            favoriteIcon.setVisibility(View.INVISIBLE);
        } else {
            favoriteIcon.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);

            // The base class receives the image index instead of the pager position, so pages
            // after 20 shift back by one; for example, page 25 is reported as 24.
            if (galleryAdapter.hasContinueBrowsing() && position > 20) {
                super.onPageChanged(position - 1);
            } else {
                super.onPageChanged(position);
            }

            showDesc(getDescription(position));
        }
        // Updated on every page, extra ones included, so reaching the related page makes the read
        // percentage 1.
        maxPosition = Math.max(maxPosition, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered in both activity stacks before super.onCreate; onDestroy removes both.
        ActivityStack.add(this);
        com.belvalin.utils.ActivityStack.register(this);

        super.onCreate(savedInstanceState);

        actionLayout = findViewById(R.id.ll_detail_action_layout);
        descText = (TextView) findViewById(R.id.image_desc_tv);
        descLayout = findViewById(R.id.galary_desc_layout);

        // The action views and actionPresenter are created before setNews, which uses both.
        initActionViews();

        setFinishOnTap(false);
        actionPresenter = new NewsActionPresenter();
        actionPresenter.attach(this, this);

        viewPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveCurrentImage();

                return false;
            }
        });

        Intent intent = getIntent();
        NewsItem newsItem = NewsItemBus.getNewsItemFromIntent(intent);
        int position = intent.getIntExtra("news_position", 0);

        setNews(newsItem, position);

        // Built from the same local item that setNews stored; a null item gives an adapter with no
        // image pages.
        adapter = new GalleryAdapter(this, newsItem);
        setAdapter(adapter);

        // Receives ArticleHolder events in onEventMainThread until the unregister at the start of
        // onDestroy.
        EventBus.getDefault().register(this);

        markAsLiked();
        initDescription();
        initShareHelper();
        initViews();

        ActionLogSender.sendLanguage(this, LanguageManager.getInstance().getLanguage(this));

        // Read logging comes last, once the item is set and the intent's source can be read.
        readSourceFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // For example, furthest page 9 of 20 gives 0.5. Without a gallery adapter, the value stays
        // 0.
        float readPercentage = 0;
        GalleryAdapter galleryAdapter = getGalleryAdapter();
        if (galleryAdapter != null) {
            readPercentage = (maxPosition + 1) * 1.0f / galleryAdapter.getCount();
        }

        if (newsItem != null) {
            // Ids of related news opened from this screen are stored on the item's event bundle.
            EventFactory.putBundleStringList(newsItem, "related_article_id", adapter.getShownNewsIds());
        }

        if (readTracker != null) {
            readTracker.stop(newsItem, readPercentage, newsSource, null);
        }
        if (adHelper != null) {
            adHelper.destroy();
        }

        ActivityStack.remove(this);
        com.belvalin.utils.ActivityStack.unregister(this);

        logPercentEvent();

        // Only a liked item has its read flag written here, as a single column update.
        if (newsItem != null && newsItem.liked) {
            newsItem.read = true;
            NewsItemStore.getInstance().updateBooleanColumn(newsItem, "is_read", true);
        }
        FlurryAgent.endTimedEvent(eventName);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the dialog exit animation, and the key event is still passed to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.dialog_exit_anim);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * greenrobot EventBus delivers posted ArticleHolder events here on the main thread. Events for
     * other news are ignored.
     */
    public void onEventMainThread(ArticleHolder holder) {
        if (!isSameNews(holder)) {
            return;
        }
        // 7: the news item was replaced, 1: the news was reported, 6: a comment was added
        switch (holder.index) {
            case 7:
                this.newsItem = holder.article;
                markAsLiked();
                break;
            case 1:
                if (holder.article != null && holder.article.newsId.equals(this.newsItem.newsId)) {
                    EventFactory.putBundleBoolean(this.newsItem, "is_report", true);
                }
                break;
            case 6:
                if (commentCountText != null) {
                    commentCountText.setVisibility(View.VISIBLE);
                    // Increments the displayed count. Empty or unparsable text counts as 0, so the
                    // new value becomes 1.
                    int c = 0;
                    try {
                        if (!TextUtils.isEmpty(commentCountText.getText().toString())) {
                            c = Integer.parseInt(commentCountText.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    c++;
                    commentCountText.setText(c + "");
                    EventFactory.putBundleBoolean(this.newsItem, "is_comment", true);
                }
                break;
        }
    }

    @Override
    public void onChangeFavIcon(boolean isLiked, int id, boolean value) {
        favoriteIcon.setClickable(value);
        newsItem.liked = isLiked;
        favoriteIcon.setImageResource(isLiked ? R.drawable.detail_favorite_select_icon : R.drawable.detail_favorite_normal_icon);
    }

    @Override
    public void onChangeLikeIcon(NewsItem newsItem, boolean isLike, boolean isOpAction) {

    }

    /**
     * The result is dropped when there is no gallery adapter or nothing came back. Otherwise the
     * count goes into the item's extras and the appended news adds the related page, and the
     * continue page when it applies.
     */
    private void loadRelatedNews() {
        if (newsItem == null) {
            return;
        }

        articleApi.loadGallerySimilar(newsItem.newsId, new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> result) {
                GalleryAdapter galleryAdapter = getGalleryAdapter();
                if (galleryAdapter == null || ListUtils.isEmpty(result)) {
                    return;
                }
                newsItem.extras.putInt("related_news_count", result.size());

                galleryAdapter.appendNews(result);
            }
        });
    }

    private void initActionViews() {
        favoriteIcon = (ImageView) findViewById(R.id.news_favorite_imageview);
        favoriteIcon.setOnClickListener(this);
        commentCountText = (TextView) findViewById(R.id.news_comment_count_tv);
        findViewById(R.id.detail_comment_edittext).setOnClickListener(this);
        findViewById(R.id.news_comment_layout).setOnClickListener(this);
        findViewById(R.id.more_share_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.news_favorite_imageview) {
            // Stays disabled until onChangeFavIcon re-enables it, so taps during the request send
            // nothing more.
            favoriteIcon.setClickable(false);
            actionPresenter.doFavoriteWithNewItem(newsItem, true);
        } else if (v.getId() == R.id.detail_comment_edittext) {
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("list_pos", newsPosition);
            // Only the comment box sets comment_type 1; the comment layout below opens the same
            // screen without it.
            intent.putExtra("comment_type", 1);
            // Posted as a sticky event, which EventBus keeps after posting, so the comments screen
            // can still receive the item after it starts.
            EventBus.getDefault().postSticky(ArticleHolder.of(newsItem));
            startActivity(intent);
            FlurryAgent.logEvent("click_to_comment");
        } else if (v.getId() == R.id.news_comment_layout) {
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("list_pos", newsPosition);
            EventBus.getDefault().postSticky(ArticleHolder.of(newsItem));
            startActivity(intent);
        } else if (v.getId() == R.id.more_share_iv) {
            // Overwrites the item's title with the source name, or with the current caption when
            // that is empty, before sharing.
            newsItem.title = newsItem.getSourceName();
            if (TextUtils.isEmpty(newsItem.title)) {
                newsItem.title = descText.getText().toString();
            }
            actionPresenter.shareToMorePlatforms(newsItem);
            actionPresenter.sendShareStatistics(newsItem);
            EventFactory.putBundleBoolean(newsItem, "is_share", true);
        }
    }

    @Override
    protected void initSaveButton() {
        findViewById(R.id.galary_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeBackHelper.getSwipeBackLayout().slideOut();
            }
        });
    }

    @Override
    public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader loader) {
        if (this.newsItem != null && this.newsItem.loadAd) {
            getGalleryAdapter().addAdNews(newsItem);
        }
    }
}
