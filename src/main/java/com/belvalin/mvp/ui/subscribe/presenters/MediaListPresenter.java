/*
 * Fetches media lists from the media API for the attached MediaListView, and keeps a local
 * NewsMediaRepository copy. Each network callback first checks that a view is still attached.
 * fetchMediaList pages by media id, while fetchSubscribedMediaList pages by number and turns an
 * empty first page into showEmpty.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import com.belvalin.beans.NewsMedia;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.news.data.NewsMediaRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.simple.database.callback.DbCallback;

import java.util.List;

public class MediaListPresenter extends BasePresenter<MediaListView> {
    MediaApi repository = ApiFactory.createMediaApi();
    NewsMediaRepository cache = new NewsMediaRepository();
    public void clearMediaList() {
        this.cache.clear();
    }

    public void fetchMediaList(String id){
        repository.getMedias(id, new Callback<List<NewsMedia>>() {
            @Override
            public void onResult(ApiError error, List<NewsMedia> newsMedia) {
                if (getView() != null) {
                    getView().showMediaList(newsMedia);
                }
            }
        });
    }

    public void fetchSubscribedMediaList(final int page){
        repository.getSubscribedMedias(page, new Callback<List<NewsMedia>>() {
            @Override
            public void onResult(ApiError error, List<NewsMedia> newsMedia) {
                if (getView() != null) {
                    // An error with no list becomes showMediaList(null). Only page 1 with an empty
                    // list calls showEmpty, so an empty later page still goes to showMediaList.
                    if (error != null && newsMedia == null){
                        getView().showMediaList(null);
                    } else {
                        if (page == 1 && newsMedia != null && newsMedia.size() <= 0) {
                            getView().showEmpty();
                            return;
                        }
                        getView().showMediaList(newsMedia);
                    }
                }
            }
        });
    }

    /**
     * Loads every cached media from the local store and hands the result to callback unchanged.
     */
    public void getAllMediaList(final DbCallback<List<NewsMedia>> callback) {
        this.cache.loadAll(new DbCallback<List<NewsMedia>>() {
            @Override
            public void onResult(List<NewsMedia> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Replaces the whole cached list with medias.
     */
    public void saveAllMediaList(List<NewsMedia> medias) {
        this.cache.replaceAll(medias);
    }
}
