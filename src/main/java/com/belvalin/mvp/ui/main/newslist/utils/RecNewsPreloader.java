/*
 * Loads the "rec" news category ahead of time into a shared static list, which a later caller
 * takes with consumeRecNews. After consumption, results arriving late are ignored so the returned
 * list is not changed under its user; preload clears that flag again.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class RecNewsPreloader {

    private static final List<NewsItem> recNews = new ArrayList<>();

    private static boolean consumed;

    public static void preload(){
        consumed = false;
        NewsRepository.create().loadCategory("rec", new NewsListCallback() {
            @Override
            public void onResult(List<NewsItem> newsList) {
                Log.e("", "### =====> preloadRecNews done !");
                // An empty result, or one arriving after consumeRecNews, leaves the list as it
                // was.
                if(ListUtils.isNotEmpty(newsList) && consumed == false){
                    recNews.clear();
                    recNews.addAll(newsList);
                }
            }
        });
    }

    public static List<NewsItem> consumeRecNews(){
        consumed = true;
        // Returns the shared list itself, empty if no preload has finished yet.
        return recNews;
    }

}
