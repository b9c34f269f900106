/*
 * Draws up to maxImageCount images as cells of one view, each painted through a BitmapShader whose
 * matrix scales and shifts the bitmap within its cell. setImageItems clears all per-item state,
 * builds the cell rects from a layout cache shared by every instance, and then loads each visible
 * item. Results arrive through putBitmap, which stores the bitmap and its scale and repaints that
 * cell. onDraw walks the visible indexes, picks each bitmap from a chain of fallbacks, and
 * finishes with a count badge when there are more items than cells. setGalleryView, setViewSize
 * and setMaxImageCount take effect only if called before setImageItems, which builds the rects and
 * visible count.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.imagecache.AsyncImageLoader;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.utils.BitmapCache;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.widgets.image.layout.ImageLayoutCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片集图片显示方式定义，通过图片尺寸自动设置布局
 */
public class MultiImageView extends View {

    /**
     * Static, so one layout cache is shared by all instances until clearLayoutCache drops it;
     * buildRects creates a new one on next use.
     */
    private static ImageLayoutCache layoutBuilder;
    /**
     * Set by the first instance constructed: a third of the screen width by the two-image row
     * height. It is used when no rects exist or when loadSize is unset.
     */
    private static ImageSize defaultImageSize;

    protected final Matrix matrix = new Matrix();
    protected Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Per visible index, these hold the delivered bitmap, its scale from computeScale, and the URL
     * requested at that position, which isSameUrlAt checks late loads against.
     */
    protected SparseArray<Bitmap> bitmaps = new SparseArray<>();
    protected SparseArray<Float> scales = new SparseArray<>();
    protected List<String> loadedUrls = new LinkedList<>();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int textSize;
    protected int badgeRadius;
    protected int badgeColor;
    protected int badgeTextColor;
    protected int badgeMargin;
    private String countSuffix = "P";
    private List<ItemRect> rects = new LinkedList<>();
    private int maxImageCount = 5;
    private boolean galleryMode = false;
    protected int gap = 8;
    /**
     * Decode size for every load. It is taken from the first item loaded and never reset, so it
     * persists across setImageItems calls.
     */
    private ImageSize loadSize;
    protected List<ImageItem> imageItems;
    private int visibleCount;
    protected BitmapShader shader;
    private int viewWidth;
    private int viewHeight;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        BitmapCache.loadPlaceholders();

        textSize = DeviceInfo.dpToPx(getContext(), 9);
        textPaint.setTextSize(textSize);
        badgeMargin = DeviceInfo.dpToPx(getContext(), 20);
        badgeRadius = DeviceInfo.dpToPx(getContext(), 12);
        badgeColor = getResources().getColor(R.color.circle_bg_color);
        badgeTextColor = getResources().getColor(R.color.color_d0d0d0);

        if (defaultImageSize == null) {
            defaultImageSize = new ImageSize(getResources().getDisplayMetrics().widthPixels / 3,
                    getResources().getDimensionPixelSize(R.dimen.news_two_img_height));
        }

        gap = DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 1);
    }

    private void loadItem(int index, final ImageItem item) {
        if (loadSize == null) {
            loadSize = getTargetSize(index);
        }

        final String url = item.url;

        // Lookup order: the image loader's memory cache, used as is; then BitmapMemoryCache, shown
        // at once while the URL is still fetched; then a local file; and only then the network.
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);
        if (bitmap != null) {
            putBitmap(index, bitmap);
            return;
        }

        Bitmap cache = BitmapMemoryCache.getInstance().getBitmap(url);
        if (cache != null) {
            putBitmap(index, cache);
            loadUrl(item.url, index);
            return;
        }

        if (item.hasLocalPath()) {
            // A local file is decoded first. On success the URL is fetched as well, and on failure
            // the URL alone is used.
            AsyncImageLoader.getInstance().preload(
                    // url will be used as cache key for memory caching
                    url,
                    // image local path
                    item.getLocalPath(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            putBitmap(index, loadedImage);
                            // for cache
                            loadUrl(url, index);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // use URL to load image
                            loadUrl(url, index);
                        }
                    }
            );
        } else {
            loadUrl(url, index);
        }
    }

    private void drawCountBadge(Canvas canvas) {
        // The badge appears only when the items outnumber the cells shown. It shows the full count
        // with the suffix, so 7 items with 5 cells reads 7P.
        if (ListUtils.isNotEmpty(imageItems) && imageItems.size() > maxImageCount) {
            textPaint.setColor(badgeColor);

            float fy = 5;
            int bottomMargin = DeviceInfo.dpToPx(getContext(), fy);
            int badgeX = getRadiusCenterX();
            int badgeY = getHeight() - badgeRadius - bottomMargin;

            canvas.drawCircle(badgeX, badgeY, badgeRadius, textPaint);

            textPaint.setColor(badgeTextColor);
            String countText = imageItems.size() + countSuffix;
            // Text is centered on the circle: shifted left by half its measured width, with the
            // baseline lowered by half the text size.
            canvas.drawText(countText,
                    badgeX - textPaint.measureText(countText) / 2 + 0.5f,
                    badgeY + textSize / 2 - 0.5f, textPaint);
        }
    }

    private void loadUrl(final String url, final int index) {
        ImageDisplayer.getInstance().loadImage(
                url,
                loadSize != null ? loadSize : defaultImageSize,
                ImageOptions.getDefaultOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Example: if setImageItems has replaced the list and index 0 now holds
                        // another URL, a late result for the old URL is dropped here.
                        if (isSameUrlAt(index, imageUri)) { // 防止因为View被复用，无法显示图片
                            putBitmap(index, loadedImage);
                        } else {
                            Log.e("", "### View be reused !!! " + imageUri);
                        }
                    }
                });
    }

    public static void clearLayoutCache() {
        layoutBuilder = null;
    }

    /**
     * True when a rect exists for the index. Cells without one use scale 1 and invalidate the
     * whole view.
     */
    private boolean hasRectAt(int index) {
        return ListUtils.isNotEmpty(rects) && rects.size() > index;
    }

    protected float computeScale(int index, Bitmap bitmap) {
        if (bitmap == null || !hasRectAt(index)) {
            return 1f;
        }
        // right and bottom are the cell's width and height, not edges, and vertical padding is
        // taken off the height before the cover test. Example: a 300x300 bitmap in a 150x100 cell
        // gives 30000 < 45000, so the scale is 150/300 = 0.5 and the height of 150 overflows.
        float displayWidth = rects.get(index).right;
        int displayHeight = (int) rects.get(index).bottom - getPaddingTop() - getPaddingBottom();
        int bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        if (bitmapWidth * displayHeight > bitmapHeight * displayWidth) {
            return displayHeight / bitmapHeight;
        }
        return displayWidth / bitmapWidth;
    }

    protected float getCachedScale(Bitmap bitmap, int index) {
        // Missing or non-positive scales fall back to 1.5.
        float scale = scales.get(index) != null ? scales.get(index) : 1.5f;
        if (scale <= 0) {
            return 1.5f;
        }
        return scale;
    }

    protected ImageSize getTargetSize(int index) {
        if (ListUtils.isEmpty(rects)) {
            return defaultImageSize;
        }

        // Width comes from the cell at this index, height from the whole measured view.
        int width = (int) rects.get(index).right;
        int height = getMeasuredHeight();
        return new ImageSize(width, height);
    }

    void buildRects() {
        if (layoutBuilder == null) {
            layoutBuilder = new ImageLayoutCache();
        }

        // Gallery mode asks for a layout by size alone; otherwise the layout also depends on how
        // many cells are visible. Rects are appended, so setImageItems clears the list first.
        if (galleryMode) {
            rects.addAll(layoutBuilder.getLayout(
                    viewWidth, viewHeight));
        } else {
            rects.addAll(layoutBuilder.getLayout(
                    visibleCount, viewWidth, viewHeight));
        }
    }

    protected void drawItem(Canvas canvas, int index, Bitmap bitmap) {
        canvas.save();
        if (hasRectAt(index)) {
            final ItemRect rect = rects.get(index);
            // The translation moves the origin to the cell's left/top, and the rect then spans the
            // cell's width and height while the shader on bitmapPaint fills it with the bitmap.
            canvas.translate(rect.left, rect.top);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), rect.right, rect.bottom, bitmapPaint);
        }
        canvas.restore();
    }

    public void setImageItems(List<ImageItem> imageItems) {
        // A null or empty list is ignored, and the previous items keep showing.
        if (ListUtils.isEmpty(imageItems)) {
            return;
        }
        this.imageItems = imageItems;

        rects.clear();
        loadedUrls.clear();
        bitmaps.clear();
        scales.clear();

        // Only the first maxImageCount items get cells and loads; for example, 9 items with the
        // default of 5 load indexes 0 to 4.
        visibleCount = imageItems.size() > maxImageCount ? maxImageCount : imageItems.size();

        buildRects();

        for (int i = 0; i < visibleCount; ++i) {
            ImageItem item = this.imageItems.get(i);
            // The URL is recorded before its load starts, so callbacks from loadUrl can match it
            // by index.
            loadedUrls.add(i, item.url);
            loadItem(i, item);
        }
    }

    protected boolean isSameUrlAt(int index, String url) {
        return !ListUtils.isEmpty(loadedUrls) && index < loadedUrls.size()
                && loadedUrls.get(index).equals(url);
    }

    protected Bitmap getBitmap2(int index) {
        // Fallbacks: the delivered bitmap, then BitmapMemoryCache by the recorded URL, then
        // BitmapCache by index. The result may still be null, which onDraw handles.
        Bitmap bitmap = null;
        if (index >= 0) {
            bitmap = bitmaps.get(index);
        }

        if (bitmap == null) {
            bitmap = BitmapMemoryCache.getInstance().getBitmap(
                    loadedUrls.get(index));
        }

        return bitmap != null ? bitmap : BitmapCache.getBitmap(index);
    }

    protected void applyMatrix(Bitmap bitmap, int index) {
        // Reset first, because the one matrix field is reused for every cell on every draw.
        matrix.reset();

        float scale = getCachedScale(bitmap, index);
        matrix.setScale(scale, scale);

        if (hasRectAt(index) && bitmap != null) {
            float rectWidth = rects.get(index).right;
            // Shifts left by half the difference between the scaled width and the cell width,
            // truncated; the absolute value makes the shift leftward whichever is wider. Example:
            // 400 wide at scale 0.5 is 200 in a 150 cell, so the shift is -25.
            int translateX = (int) (bitmap.getWidth() * scale - rectWidth) / 2;
            matrix.postTranslate(-Math.abs(translateX), 0);
        }
    }

    protected void putBitmap(int index, Bitmap bitmap) {
        // The scale is computed once, when the bitmap arrives, so onDraw only reads it back.
        bitmaps.put(index, bitmap);
        scales.put(index, computeScale(index, bitmap));

        if (hasRectAt(index)) {
            final ItemRect rect = rects.get(index);
            // Only this cell's area is repainted, from its left/top to left/top plus its width and
            // height; postInvalidate may be called off the UI thread.
            postInvalidate(rect.left, rect.top,
                    (int) (rect.left + rect.right),
                    (int) (rect.top + rect.bottom));
        } else {
            postInvalidate();
            Log.e("", "### invalidate All");
        }
    }

    protected int getRadiusCenterX() {
        return getWidth() - badgeRadius - badgeMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ListUtils.isEmpty(imageItems)) {
            return;
        }

        for (int i = 0; i < visibleCount; i++) {
            Bitmap bitmap = getBitmap2(i);
            // Until a bitmap arrives, a placeholder resource is decoded for the cell on each draw.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.imageloading_color_2, BitmapCache.getDecodeOptions());
            }

            applyMatrix(bitmap, i);
            // A fresh shader per cell carries that bitmap and matrix. It is detached after drawing
            // so bitmapPaint holds no bitmap between cells or draws.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);

            drawItem(canvas, i, bitmap);

            bitmapPaint.setShader(null);
            shader = null;
        }
        // The badge is drawn last so it sits on top of the cells.
        drawCountBadge(canvas);
    }

    public void setGalleryView(boolean galleryMode) {
        this.galleryMode = galleryMode;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * left and top place the cell in the view, while right and bottom hold its width and height
     * measured from that origin.
     */
    public static class ItemRect {

        public int left;
        public int top;

        public final float right;
        public final float bottom;

        public ItemRect(int left, int top,
                        float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

}
