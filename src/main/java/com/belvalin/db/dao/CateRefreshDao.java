/*
 * Records when a category was last refreshed, tagged with the app's current language, and reads
 * that time back asynchronously.
 */
package com.belvalin.db.dao;

import com.belvalin.SdkCore;
import com.belvalin.beans.CateRefresh;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.ListUtils;
import com.simple.database.dao.async.AsyncDao;
import com.simple.database.callback.DbCallback;

import java.util.List;

public class CateRefreshDao extends BaseDao<CateRefresh> {

    public CateRefreshDao() {
        dao = AsyncDao.create(com.belvalin.cache2.CateRefreshDao.class);
    }

    /**
     * The language is taken at call time in milliseconds-stamped rows, so lookups made after a
     * language switch will not find refreshes recorded under the old language.
     */
    public void recordRefresh(String cateName) {
        CateRefresh item = new CateRefresh();
        item.cateName = cateName;
        item.lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        item.lastRefresh = System.currentTimeMillis();
        dao.insert(item);
    }

    /**
     * Scoped to the current language. Reports -1 when no row matches. The table keeps one row per
     * language and category (a new refresh replaces it). A null callback is ignored.
     */
    public void getLastRefreshTime(String cateName, final DbCallback<Long> callback) {
        String language = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        String whereClause = "lang = ? and cate_name = ?";
        String[] whereValues = new String[] { language, cateName };
        dao.queryWhere(whereClause, whereValues, new DbCallback<List<CateRefresh>>() {
            @Override
            public void onResult(List<CateRefresh> networkFetchEntities) {
                // Only the first matching row is used, and an empty or null result gives -1.
                long time = ListUtils.isNotEmpty(networkFetchEntities) ? networkFetchEntities.get(0).lastRefresh : -1;
                if (callback != null) {
                    callback.onResult(time);
                }
            }
        });
    }
}
