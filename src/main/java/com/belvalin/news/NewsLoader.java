/*
 * Turns JSON responses into news objects inside background tasks and hands them to callbacks. The
 * list loaders parse the response, optionally tag each item with the request category, and preload
 * images before delivery, so the data is ready when the callback sees it. The single-item loader
 * only parses. The parsers are static and shared by every task started here.
 */
package com.belvalin.news;

import com.belvalin.SdkCore;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.parse.news.NewsListParser2;
import com.belvalin.utils.async.BackgroundTask;
import com.belvalin.utils.storage.ImagePreloader;

import java.util.List;

import org.json.JSONObject;

/**
 * 新闻列表加载器，包含对异步任务的封装，新闻JSON数据-解析-预加载图片，保证数据在返回前准备就绪。
 */
public final class NewsLoader {

    public static NewsItemParser newsItemParser = new NewsItemParser();

    private static NewsListParser2 newsListParser = new NewsListParser2();

    private NewsLoader() {

    }

    /**
     * 加载资讯列表数据
     *
     * @param category    新闻列表的频道或者类目
     * @param result      来自网络的JSON结果数据
     * @param isRefresh   是否是刷新操作
     * @param deliverFunc 回调函数，参数代表新闻列表数据
     */
    public static void loadNewsList(final String category,
                                    final JSONObject result,
                                    final boolean isRefresh,
                                    final NewsListCallback deliverFunc) {

        // doInBackground does the parsing, tagging and image preloading; onPostExecute then passes
        // the finished list to the callback.
        new BackgroundTask<List<NewsItem>>() {

            @Override
            protected List<NewsItem> doInBackground() {
                return loadNews();
            }

            @Override
            protected void onPostExecute(List<NewsItem> data) {
                deliver(data);
            }

            /**
             * 执行在子线程任务，包括新闻的解析以及预加载图片
             */
            protected List<NewsItem> loadNews() {
                // 解析新闻数据
                List<NewsItem> newsList = newsListParser.parseNewsList(result, isRefresh, false);

                // Each item gets the category as its tag and has its type refreshed before any
                // images are preloaded.
                newsList = tagNewsList(category, newsList);

                // 预加载数据的图片
                ImagePreloader.preloadImages(newsList, SdkCore.getImageCache(), 3);

                return newsList;
            }

            protected void deliver(List<NewsItem> newsList) {
                // No null check here, unlike loadNewsItem, so deliverFunc must be non-null. The
                // error argument is always null.
                deliverFunc.onResult(null, newsList);
            }
        }.execute();
    }

    /**
     * This variant uses the parser's convert and does no category tagging.
     */
    public static void loadNewsList(final JSONObject result,
                                    final NewsListCallback deliverFunc) {

        new BackgroundTask<List<NewsItem>>() {

            @Override
            protected List<NewsItem> doInBackground() {
                return loadNews();
            }

            @Override
            protected void onPostExecute(List<NewsItem> data) {
                deliver(data);
            }

            /**
             * 执行在子线程任务，包括新闻的解析以及预加载图片
             */
            protected List<NewsItem> loadNews() {
                // 解析新闻数据
                List<NewsItem> newsList = newsListParser.convert(result);

                // 预加载数据的图片
                ImagePreloader.preloadImages(newsList, SdkCore.getImageCache(), 3);

                return newsList;
            }

            protected void deliver(List<NewsItem> newsList) {
                deliverFunc.onResult(null, newsList);
            }
        }.execute();
    }

    /**
     * 加载单条新闻数据
     *
     * @param result      来自网络的JSON结果数据
     * @param deliverFunc 回调函数，参数代表新闻对象
     */
    public static void loadNewsItem(final JSONObject result, final Callback<NewsItem> deliverFunc) {
        new BackgroundTask<NewsItem>() {

            @Override
            protected NewsItem doInBackground() {
                return loadItem();
            }

            @Override
            protected void onPostExecute(NewsItem data) {
                deliver(data);
            }

            protected NewsItem loadItem() {
                // A single item gets no image preloading.
                return newsItemParser.convert(result);
            }

            protected void deliver(NewsItem newsItem) {
                if (deliverFunc != null)
                    deliverFunc.onResult(null, newsItem);
            }
        }.execute();
    }

    /*
     *非UI线程执行，标记新闻的请求标签
     */
    private static List<NewsItem> tagNewsList(String tag, List<NewsItem> newsList) {
        // Changes the items in place and returns the same list; newsList must be non-null.
        for (NewsItem item : newsList) {
            item.recTag = tag;
            item.refreshType();
        }
        return newsList;
    }
}
