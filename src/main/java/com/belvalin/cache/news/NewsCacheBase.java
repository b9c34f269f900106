/*
 * Shared base for the news tables. On top of BaseDao it keeps each item's top and related images
 * in two image tables, and its related-news and detail rows in their own tables, writing and
 * deleting them alongside the news row. The four helper caches are static, so all subclasses and
 * instances share them. Every list read also preloads images for the returned items.
 */
package com.belvalin.cache.news;

import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache2.ImageItemDao;
import com.belvalin.cache2.RelatedNewsCache;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.analytics.model.ItemState;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.storage.ImagePreloader;
import com.simple.database.dao.BaseDao;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * base class (package scope) to shared common utils functions for subclasses
 */
abstract class NewsCacheBase extends BaseDao<NewsItem> {

    protected static ImageItemDao topImages = new ImageItemDao("news_top_images_v2");
    protected static ImageItemDao relatedImages = new ImageItemDao("related_images_v2");
    private static RelatedNewsCache relatedCache = new RelatedNewsCache();
    private static NewsDetailCache detailCache = new NewsDetailCache();


    public NewsCacheBase(String tableName) {
        super(tableName);
    }

    /**
     * Reads the stored image rows by news id. When a list is empty and a payload is given, it
     * parses the payload's top_images or related_images array and stores the result so later reads
     * find it in the table. Any exception is printed, and the item keeps whatever was set up to
     * that point.
     */
    protected final void loadImages(NewsItem item, JSONObject couldBeNull) {
        try {
            item.images = topImages.query("news_id=?", new String[] {item.newsId});
            item.thumbnails = relatedImages.query("news_id=?", new String[] {item.newsId});
            if (ListUtils.isEmpty(item.images) && couldBeNull != null) {
                item.images = NewsItemParser.parseImages(item.newsId, couldBeNull.optJSONArray("top_images"));
                if (ListUtils.isNotEmpty(item.images)) {
                    topImages.insertAll(item.images);
                }
            }

            if (ListUtils.isEmpty(item.thumbnails) && couldBeNull != null) {
                item.thumbnails = NewsItemParser.parseImages(item.newsId, couldBeNull.optJSONArray("related_images"));
                if (ListUtils.isNotEmpty(item.thumbnails)) {
                    relatedImages.insertAll(item.thumbnails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the related, top-image and related-image rows for a news id, leaving the news and
     * detail rows in place.
     */
    public void deleteAllFor(String newsId) {
        relatedCache.deleteByNid(newsId);
        topImages.deleteByNewsId(newsId);
        relatedImages.deleteByNewsId(newsId);
    }

    @Override
    protected List<NewsItem> readList(Cursor cursor) {
        List<NewsItem> items = super.readList(cursor);
        ImagePreloader.preloadImages(items, SdkCore.getImageCache(), 3);
        return items;
    }

    @Override
    public void insert(NewsItem item) {
        // Image rows are inserted after the news row, and only for non-empty lists.
        super.insert(item);
        if (ListUtils.isNotEmpty(item.images)) {
            topImages.insertAll(item.images);
        }
        if (ListUtils.isNotEmpty(item.thumbnails)) {
            relatedImages.insertAll(item.thumbnails);
        }
    }

    public void saveWithImages(NewsItem item) {
        insert(item);
    }

    public void removeItem(NewsItem news) {
        // Deletes by id and by the item's recTag, which fillValues stores in the category column.
        delete("id=? and category=?", new String[] {news.newsId, news.recTag});
        relatedCache.deleteByNid(news.newsId);

        if (!TextUtils.isEmpty(NewsItemParser.getVideoUrl(news)) && (news.isLiveVideo() || news.isYoutube())) {
            // Video items that have a URL post an ItemState event on the EventBus once the row is
            // deleted.
            EventBus.getDefault().post(new ItemState(6, news, 0));
        }

        // Image rows are removed only when the passed item carries images; deleteAllFor removes
        // them regardless.
        if (ListUtils.isNotEmpty(news.images)) {
            topImages.deleteByNewsId(news.newsId);
        }

        if (ListUtils.isNotEmpty(news.thumbnails)) {
            relatedImages.deleteByNewsId(news.newsId);
        }

        detailCache.deleteDetail(news);
    }

}
