/*
 * Shows a shareable image card: an image scaled to fit a square box of screen width less 24dp, an
 * optional title, and either a "see full" overlay or a share triangle. Clicks on the card or the
 * title open the detail view through the action bar. A tap on the image opens a full-screen zoom
 * preview, and the triangle shares to WhatsApp and records the share. bind calls the parent, which
 * loads the image, then resizes it, sets the title, creates the action bar on first use and sets
 * the overlay visibility. fromDetail, set through setFromDetail, changes the reported share source
 * from "list" to "detail".
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.action.VideoNewsActionBar;
import com.belvalin.adapters.scale.ImageScaleUtils;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.FadeInBitmapDisplayer;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.ImageViewInfo;
import com.previewlibrary.enitity.PreviewImageEvent;

import de.greenrobot.event.EventBus;

public class NewsShareViewHolder extends NewsImageViewHolder {
    /**
     * Share view holder
     */

    private int position;
    boolean fromDetail = false;

    /**
     * Static box bound computed by the first instance; the height equals the width, so images fit
     * a square.
     */
    private static int imageMaxWidth;
    private static int imageMaxHeight;
    /**
     * Per-instance options, built on first request.
     */
    private DisplayImageOptions displayOptions;

    public NewsShareViewHolder(View itemView) {
        super(itemView);
        // Runs in the constructor, so listeners and overlay views are set up once per holder. The
        // handlers read newsItem at click time and so act on the latest bound item.
        bindClickListeners(itemView);

        if (imageMaxWidth <= 0) {
            imageMaxWidth = DeviceInfo.getScreenSize(getContext()).x - DeviceInfo.dpToPx(getContext(), 24.0F);
            imageMaxHeight = imageMaxWidth;
        }
    }

    /**
     * Returns a bitmap only when the drawable is a BitmapDrawable; any other drawable gives null.
     */
    private Bitmap getDisplayedBitmap() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Does nothing without a view or an image. When the image has a local path, a sticky
     * PreviewImageEvent carrying the item id, that path and the displayed bitmap is posted first.
     * The view's on-screen rectangle is passed as the start bounds of a single-image, full-screen,
     * dot-indicator preview.
     */
    private void openPreview(View v, ImageItem imageItem) {
        if (v == null) {
            return;
        }
        if (imageItem == null) {
            return;
        }
        Rect bounds = new Rect();
        v.getGlobalVisibleRect(bounds);
        if (!TextUtils.isEmpty(imageItem.getLocalPath())) {
            PreviewImageEvent event = new PreviewImageEvent(newsItem.newsId, imageItem.getLocalPath());
            event.bitmap = getDisplayedBitmap();
            EventBus.getDefault().postSticky(event);
        }
        // The preview library is given the app's ImageDisplayer as its loader on every open.
        ZoomMediaLoader.getInstance().init(ImageDisplayer.getInstance());
        GPreviewBuilder.from(v.getContext()).setSingleData(new ImageViewInfo(imageItem.url, bounds))
                .setFullscreen(true).setType(GPreviewBuilder.IndicatorType.Dot).start();
    }

    private void resizeImage(ImageItem image) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // scaleWithinMax returns [width, height] bounded by the square box.
        int scaledSize[] = ImageScaleUtils.scaleWithinMax(image.width, image.height, imageMaxWidth, imageMaxHeight);
        params.width = scaledSize[0];
        params.height = scaledSize[1];
        imageView.setLayoutParams(params);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            actionBar.openDetail(newsItem);
        }
    };

    private ImageButton whatsappButton;
    private View divideLine;
    private FrameLayout triangleLayout;
    private View seeFullLayout;

    private void bindClickListeners(View v) {
        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
        itemView.setOnClickListener(clickListener);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(view, getFirstImage(newsItem));
            }
        });

        whatsappButton = (ImageButton) findViewOrNull(R.id.news_action_whatsapp_btn);
        if (whatsappButton != null) {
            // The WhatsApp button is always hidden in this card; sharing goes through the
            // triangle.
            whatsappButton.setVisibility(View.GONE);
        }

        divideLine = findViewOrNull(R.id.news_divide_line_view);
        triangleLayout = (FrameLayout) findViewOrNull(R.id.image_triangle_layout);
        if (triangleLayout != null) {
            triangleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToWhatsApp();
                }
            });
        }
        seeFullLayout = findViewOrNull(R.id.see_full_layout);
    }

    /**
     * coverUp decides which of the two is shown: "see full" when set, otherwise the share
     * triangle. Exactly one of them is visible whenever both views exist.
     */
    private void onBindExtra(NewsItem item) {
        if (!item.coverUp) {
            if (seeFullLayout != null) {
                seeFullLayout.setVisibility(View.GONE);
            }
            if (triangleLayout != null) {
                triangleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (seeFullLayout != null) {
                seeFullLayout.setVisibility(View.VISIBLE);
            }
            if (triangleLayout != null) {
                triangleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected NewsActionBar createDelegate() {
        return new VideoNewsActionBar(itemView, false);
    }

    /**
     * Shares through a new SocialPresenter built on MainActivity's instance and increments the
     * count on the action bar. It then reports the share twice: an analytics event with the item's
     * tag JSON, and server statistics with the position.
     */
    protected void shareToWhatsApp() {
        SocialPresenter sp = new SocialPresenter(MainActivity.getInstance());
        sp.attach(getContext(), null);
        sp.shareToWhatsApp(newsItem);
        actionBar.incrementCommentCount();
        String source = fromDetail ? "detail" : "list";
        AnalyticsEvents.share(source, "whatsapp", newsItem.tagJson);
        NewsDetailPresenter.sendShareStatistics(newsItem, position, "whatsapp", source);
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .showImageOnLoading(getLoadingPlaceholder())
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnFail(getLoadingPlaceholder())
                    .displayer(new FadeInBitmapDisplayer(600))
                    .build();
        }
        return displayOptions;
    }

    @Override
    protected int getLoadingPlaceholder() {
        return R.drawable.imageloading_color_image;
    }

    /**
     * Hides the divider but keeps its space (INVISIBLE), and hides the action bar if one exists.
     */
    public void hideDivider() {
        if (divideLine != null) {
            divideLine.setVisibility(View.INVISIBLE);
        }
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void setFromDetail() {
        fromDetail = true;
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        this.position = position;
        // For an item without images, getFirstImage's empty ImageItem supplies the dimensions
        // passed to scaleWithinMax.
        resizeImage(getFirstImage(item));
        if (titleView != null) {
            // An empty title hides the view and clears stale text left from a recycled card.
            if (!TextUtils.isEmpty(newsItem.title)) {
                titleView.setText(newsItem.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }
        }
        // The first bind creates the bar, attaches it to the item view and sets favorite mode from
        // longClickEnabled; later binds only rebind it.
        if (actionBar == null) {
            actionBar = createDelegate();
            actionBar.onViewClicked(itemView);
            actionBar.setFromFavorite(longClickEnabled);
        }
        actionBar.bind(item, position);

        // The info row is always hidden in this card.
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }
        onBindExtra(item);
    }
}
