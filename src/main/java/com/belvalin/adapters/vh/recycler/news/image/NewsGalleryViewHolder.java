/*
 * Shows a news item as a gallery card of images and, on click, opens GalleryBrowserActivity and
 * records the read. bind defers to the multi-image base, then sets the formatted title and sets
 * the info text's side margins to 12dp. A click posts the item on NewsItemBus before starting the
 * activity. sendReadLog either logs the read locally or submits it through a shared ArticleApi.
 * When the server returns a non-showable item, it is merged back and posted on EventBus.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DeviceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

public class NewsGalleryViewHolder extends NewsMultiImageViewHolder {


    /**
     * Adapter position from the last bind; it is sent to the gallery activity as news_position.
     */
    private int itemPosition;
    /**
     * Shared by every instance: full screen width by 210dp, computed on the first getImageSizes
     * call and returned for every image count.
     */
    private static int[] galleryImageSizes;

    private View infoTextView;

    public NewsGalleryViewHolder(View itemView) {
        super(itemView);
        // NewsMultiImageViewHolder.configureGrid sets the cap again on each bind, to 3 or 5
        // depending on the list style.
        multiImageView.setMaxImageCount(3);
        multiImageView.setGalleryView(true);
        infoTextView = findViewOrNull(R.id.news_info_tv);
    }

    /**
     * Sets the info text view's left and right margins to 12dp converted to pixels; skipped when
     * the view or its layout params are absent.
     */
    private void computeImageSizes() {
        if(infoTextView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) infoTextView.getLayoutParams();
            if(params != null) {
                params.leftMargin = params.rightMargin = DeviceInfo.dpToPx(infoTextView.getContext(), 12.0F);
                infoTextView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected NewsActionBar createDelegate() {
        return new NewsActionBar(itemView);
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions() {
        return ImageOptions.getRotatingColorOptions();
    }

    @Override
    public void bind(int position, NewsItem item) {
        // The title is set after the base bind, from the clipboard-formatted text.
        super.bind(position, item);
        itemPosition = position;
        titleView.setText(ClipboardUtils.getInstance().formatText(item.title));

        computeImageSizes();
    }

    /**
     * One ArticleApi shared by all instances and by the static sendReadLog.
     */
    private static ArticleApi sourceLogger = ApiFactory.createArticleApi();

    @Override
    protected void notifyClick(final NewsItem news, ClickListener<NewsItem> listener) {
        addUserGroup(news);
        Intent intent = new Intent(getContext(), GalleryBrowserActivity.class);
        intent.putExtra("news_position", itemPosition);
        // longClickEnabled selects the source label: true gives "favorite", false gives "main".
        intent.putExtra("news_source", getSourceName(longClickEnabled));
        // The item is posted on the bus before the activity is started.
        NewsItemBus.postNewsItemEvent(news);
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.dialog_enter_anim, 0);
        // SendReads
        sendReadLog(news, longClickEnabled);
        VideoViewHolder.onBindExtra(newsItem);
    }

    /**
     * Tags the item's extras with its source, then takes one of two paths. Items flagged
     * readLogOnly, or any item while the data manager reports offline, go to
     * NewsDetailPresenter.sendReadLogOnly and return; all others are submitted to the server.
     */
    public static void sendReadLog(NewsItem news, boolean fromFavorite) {
        news.extras.putString("news_source", getSourceName(fromFavorite));
        if (news.readLogOnly || !BelvaLinApp.getInstance().getDataManager().isOnline()) {
            NewsDetailPresenter.sendReadLogOnly(news);
            return;
        }

        sourceLogger.submitReadRecord(news, new Callback<NewsItem>() {
            @Override
            public void onResult(ApiError error, NewsItem result) {
                // Only a non-null reply that is not showable is acted on: the reply copies fields
                // from the local item, the local item takes the reply's flags, and the reply is
                // posted wrapped by ArticleHolder.ofAt with 7. A reply carrying only an error is
                // ignored.
                if (result != null && !result.isShowable()) {
                    result.copyFrom(news);
                    news.copyFlags(result);
                    EventBus.getDefault().post(ArticleHolder.ofAt(result, 7));
                }
            }
        });
    }

    private static String getSourceName(boolean flag) {
        return flag ? "favorite" : "main";
    }

    @Override
    protected int[] getImageSizes(int imageCount) {
        // Filled lazily, so the first context to reach here fixes the sizes for all later holders.
        if (galleryImageSizes == null) {
            galleryImageSizes = new int[]{DeviceInfo.getScreenWidth(getContext()), DeviceInfo.dpToPx(getContext(), 210.0F)};
        }

        return galleryImageSizes;
    }
}
