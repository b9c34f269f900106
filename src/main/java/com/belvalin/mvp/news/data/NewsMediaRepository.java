/*
 * Repository over the MediaDao table for NewsMedia rows. loadAll relays the async query result,
 * clear deletes every row with a null selection, and replaceAll deletes then inserts inside one
 * DbVoidTask so the two steps run in order.
 */
package com.belvalin.mvp.news.data;

import com.belvalin.beans.NewsMedia;
import com.belvalin.cache2.MediaDao;
import com.belvalin.db.dao.BaseDao;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class NewsMediaRepository extends BaseDao<NewsMedia> {

    {
        dao = AsyncDao.create(MediaDao.class);
    }

    public void loadAll(final DbCallback<List<NewsMedia>> callback) {
        dao.queryAll(new DbCallback<List<NewsMedia>>() {
            @Override
            public void onResult(List<NewsMedia> result) {
                // Unlike RelatedNewsRepository, a null callback is not checked and would throw
                // here.
                callback.onResult(result);
            }
        });
    }

    public void clear() {
        // The casts pick the overload; a null where clause matches all rows.
        dao.delete((String) null, (String[]) null);
    }

    public void replaceAll(final List<NewsMedia> items) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return replaceItems();
            }

            private Void replaceItems() {
                // Clearing first means the table ends up holding exactly the given items.
                dao.getDao().delete(null, null);
                dao.getDao().insertAll(items);
                return null;
            }
        }.execute();
    }
}
