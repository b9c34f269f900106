/*
 * Composes a shareable JPEG for a news item: a header strip with two watermark logos, then the
 * news picture scaled to a fixed 300 dp width with a third watermark over its lower left, then the
 * bold title wrapped beneath. getOrCreateShareImage reuses a previously written file for the item
 * if it still decodes, and otherwise captures a bitmap from on-screen views; NewsImageSaver
 * instead calls renderShareImage directly with a bitmap it loaded. Files are written through
 * saveJpeg to a shared directory under a key-based name. The margin and header sizes are computed
 * from the first context seen and then kept in static fields.
 */
package com.belvalin.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.PathUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;
import com.belvalin.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class ShareImageRenderer {

    /**
     * Pixel sizes cached across calls, where zero means not yet computed. Because they are set
     * only once, later contexts with another density reuse the first values.
     */
    private static int margin;
    private static int headerHeight;

    /**
     * Prefers the bitmap an ImageView already displays. Otherwise it lays out the header with
     * unspecified sizes and draws newsImage onto a white RGB_565 bitmap of newsImage's measured
     * size.
     */
    private static Bitmap captureViewBitmap(View header, View newsImage) {
        if (header == null) return null;
        if (newsImage == null) return null;

        Bitmap newsImageBitmap = null;

        if (newsImage instanceof ImageView) {
            Drawable drawable = ((ImageView) newsImage).getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                newsImageBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        if (newsImageBitmap == null) {
            header.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );

            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // newsImage's size is read after the header's measure and layout pass; a zero width or
            // height makes createBitmap throw.
            newsImageBitmap = Bitmap.createBitmap(
                    newsImage.getMeasuredWidth(),
                    newsImage.getMeasuredHeight(),
                    Bitmap.Config.RGB_565
            );

            Canvas c = new Canvas(newsImageBitmap);

            c.drawColor(Color.WHITE);

            newsImage.draw(c);
        }

        return newsImageBitmap;
    }

    // 优先返回已缓存的分享图, 否则截取新闻图片重新生成.
    public static File getOrCreateShareImage(View header, View newsImage, NewsItem newsItem) {
        if (header == null) return null;
        if (newsImage == null) return null;

        Context context = header.getContext();

        // Keyed by newsId, the same key passed to renderShareImage below, so the file written
        // there is the one found here next time.
        File shareFile = getShareFile(context, newsItem.newsId);
        Log.e("", "### share cache file : " + shareFile.getAbsolutePath());

        if (shareFile != null && shareFile.exists()) {
            // The whole file is decoded only to check that it is readable; an unreadable file
            // falls through and is overwritten.
            Bitmap bitmap = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
            if (bitmap != null) {
                return shareFile;
            }
        }

        Bitmap newsImageBitmap = captureViewBitmap(header, newsImage);
        Log.e("", "### cache bitmap : " + newsImageBitmap);

        if (newsImageBitmap == null) return null;

        return renderShareImage(newsItem, context, newsImageBitmap, newsItem.newsId);
    }

    public static File renderShareImage(NewsItem newsItem, Context context, Bitmap newsImageBitmap, String fileKey) {
        if (newsImageBitmap == null) {
            ToastUtils.showShortToast(context, R.string.downloading);
            return null;
        }

        if (margin == 0) {
            margin = DeviceInfo.dpToPx(context, 12);
        }
        if (headerHeight == 0) {
            headerHeight = DeviceInfo.dpToPx(context, 45);
        }

        // 预估处新闻原始图片的宽度.
        int newsImageWidth = DeviceInfo.dpToPx(context, 300);
        // Keeps the source aspect ratio at the fixed width, multiplying before dividing to keep
        // integer precision. For example, a 600x400 source with a 900 px width gives 400*900/600 =
        // 600 px.
        int newsImageHeight = newsImageBitmap.getHeight() * newsImageWidth / newsImageBitmap.getWidth();

        int shareImageWidth = newsImageWidth + margin * 2;

        TextPaint newsTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        newsTitlePaint.setTextSize(DeviceInfo.spToPx(context, 15));
        newsTitlePaint.setColor(Color.parseColor("#333333"));
        newsTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The title wraps at the picture width, with spacing multiplier 1, no extra spacing, and
        // font padding included.
        StaticLayout newsTitleLayout = new StaticLayout(
                newsItem.title, newsTitlePaint, newsImageWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
        );

        // Stacked top to bottom: header, picture, margin, title, margin.
        int shareImageHeight =
                headerHeight + newsImageHeight + margin + newsTitleLayout.getHeight() + margin;

        final Bitmap shareBitmap =
                Bitmap.createBitmap(shareImageWidth, shareImageHeight, Bitmap.Config.RGB_565);
        Canvas shareCanvas = new Canvas(shareBitmap);

        shareCanvas.drawColor(Color.WHITE);

        // 头部.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources resources = context.getResources();

        // Each logo is decoded, scaled to 80% of its dp size, drawn vertically centred in the
        // header, and then recycled, since only this method holds it.
        float scale = 0.8f;
        int applogoWidth = (int) (DeviceInfo.dpToPx(context, 188) * scale);
        int applogoHeight = (int) (DeviceInfo.dpToPx(context, 44) * scale);

        Bitmap applogo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.ic_watermark_applogo),
                applogoWidth, applogoHeight, true
        );
        shareCanvas.drawBitmap(
                applogo, margin, (headerHeight - applogo.getHeight()) / 2, paint
        );
        applogo.recycle();

        int googleplayWidth = (int) (DeviceInfo.dpToPx(context, 120) * scale);
        int googleplayHeight= (int) (DeviceInfo.dpToPx(context, 36) * scale);

        Bitmap googleplay = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.ic_watermark_googleplay),
                googleplayWidth, googleplayHeight, true
        );
        // Right-aligned, with its right edge one margin from the image's right edge.
        shareCanvas.drawBitmap(googleplay,
                shareImageWidth - margin - googleplay.getWidth(),
                (headerHeight - googleplay.getHeight()) / 2, paint
        );
        googleplay.recycle();

        // 内容图.
        Bitmap bitmapBackground = Bitmap.createScaledBitmap(
                newsImageBitmap, newsImageWidth, newsImageHeight, true
        );
        // Drawn at x = margin and y = headerHeight, directly below the header.
        shareCanvas.drawBitmap(bitmapBackground, margin, headerHeight, paint);
        bitmapBackground.recycle();

        // The third watermark is drawn at 70% size, inset 1.3 margins from the left, with its
        // bottom edge on the picture's bottom edge.
        scale = 0.7f;
        int belvalinWidth = (int) (DeviceInfo.dpToPx(context, 230) * scale);
        int belvalinHeight = (int) (DeviceInfo.dpToPx(context, 59) * scale);

        Bitmap belvalin= Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.ic_watermark_belvalin),
                belvalinWidth, belvalinHeight, true
        );
        shareCanvas.drawBitmap(
                belvalin, (float) (margin + margin * 0.3),
                headerHeight + newsImageHeight - belvalin.getHeight(), paint
        );
        belvalin.recycle();

        // 尾部标题.
        shareCanvas.save();
        // Moves the origin so that the layout draws at the left margin with one margin of white
        // below it; save and restore undo the translate.
        shareCanvas.translate(margin, shareImageHeight - margin - newsTitleLayout.getHeight());
        newsTitleLayout.draw(shareCanvas);
        shareCanvas.restore();

        // Written under fileKey, which from NewsImageSaver can be a URL hash rather than newsId.
        final File file = getShareFile(context, fileKey);

        // Returns null and removes any partial file if writing failed.
        if (saveJpeg(shareBitmap, file.getAbsolutePath(), 80).isEmpty()) {
            file.delete();
            return null;
        }
        return file;
    }

    public static File getShareFile(Context context, String fileKey) {
        File dir = PathUtils.getDirectory(context, "BelvaLin-Shared");
        // Name is "<fileKey>_shared.jpg" in the BelvaLin-Shared directory.
        return new File(dir, fileKey + "_shared.jpg");
    }

    /**
     * Returns the absolute path on success and an empty string on any failure, which callers check
     * with isEmpty. The bitmap is compressed fully into memory before the file is opened, so an
     * encoding failure leaves at most an empty created file.
     */
    public static String saveJpeg(Bitmap bitmap, String saveFilePath, int quality){
        File file = new File(saveFilePath);

        try {
            // A false result, meaning the file exists, is ignored, and FileOutputStream later
            // truncates it; only an exception aborts here.
            file.createNewFile();
        }catch (Exception e){
            return "";
        }

        OutputStream oo = null;
        OutputStream os = null;

        try {
            oo = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, oo);

            byte[] bb =((ByteArrayOutputStream)oo).toByteArray();

            StreamUtils.closeQuietly(oo);
            // Nulled so that the finally block closes it only when compression threw first.
            oo = null;

            os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(bb);
            os.flush();

        } catch (Exception e) {
            return "";
        } finally {
            StreamUtils.closeQuietly(oo);
            StreamUtils.closeQuietly(os);
        }

        return file.getAbsolutePath();
    }

}
