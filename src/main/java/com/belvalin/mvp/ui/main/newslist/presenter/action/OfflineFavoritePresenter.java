/*
 * Stores favorite and unfavorite actions as JSON drafts and later replays them against the
 * favorite API. saveDraft writes a draft built from a read record plus the action, fresh_id and
 * ext_params fields. reSendFavoriteDraft loads every stored draft, and processDrafts sends each
 * one according to its action. The API client and the draft store are static, so all instances
 * share them. Each draft is deleted once its send callback runs, whatever the result.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache2.FavDraftDao;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;
import com.simple.mvp.BaseView;

import java.util.List;

import org.json.JSONObject;

public class OfflineFavoritePresenter extends BasePresenter<BaseView> {

    protected static FavoriteApi favoriteService = ApiFactory.createFavoriteApi();
    protected static AsyncDao<JSONObject> draftStore = AsyncDao.create(FavDraftDao.class);

    private void processDrafts(List<JSONObject> drafts) {
        for (final JSONObject draftToSend : drafts) {
            if ((draftToSend.optString("action")).equals("fav")) {
                sendFavorite(draftToSend);
            } else if ((draftToSend.optString("action")).equals("unfav")) {
                sendUnfavorite(draftToSend);
            } else {
                // Drafts with any other action value, including a missing one that optString reads
                // as empty, are deleted without a call.
                removeDraft(draftToSend);
            }
        }
    }

    private void sendFavorite(final JSONObject draft) {
        String articleId = draft.optString("fresh_id");
        String extParams = draft.optString("ext_params");
        favoriteService.addFavorite(articleId, extParams, draft, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean success) {
                // The draft is removed even when the call failed, so it is not sent again on the
                // next replay.
                removeDraft(draft);
            }
        });
    }

    private void sendUnfavorite(final JSONObject draft) {
        String userId = draft.optString("article_id");
        String uid = draft.optString("article_type");
        String articleId = draft.optString("fresh_id");
        String extParams = draft.optString("ext_params");
        favoriteService.removeFavorite(userId, articleId, extParams, uid, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean success) {
                removeDraft(draft);
                // After an unfavorite is answered, the cached news item with the draft's
                // article_id is also removed from NewsItemStore.
                NewsItemStore.getInstance().deleteById(draft.optString("article_id"));
            }
        });
    }


    private void removeDraft(JSONObject draft) {
        String userId = draft.optString("article_id");
        // The delete matches the news_id column against the draft's article_id value rather than
        // the JSON object itself.
        draftStore.delete("news_id=?", new String[]{userId});
    }

    protected void saveDraft(NewsReadRecord item, String action) {
        JSONObject body = FavoriteApi.buildReadRecordJson(item);
        try {
            body.put("action", action);
            body.put("fresh_id", item.channel);
            body.put("ext_params", item.referrer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        draftStore.insert(body);
    }

    public void reSendFavoriteDraft() {
        draftStore.queryAll(new DbCallback<List<JSONObject>>() {
            @Override
            public void onResult(final List<JSONObject> drafts) {
                processDrafts(drafts);
            }
        });
    }
}
