/*
 * Singleton store whose dao is replaced with a FavoriteNewsCache one, so deletes, saves, existence
 * checks and column updates target that table while the inherited loadNewsItem still reads
 * newsTable. Column updates run in DbVoidTasks that write directly through DatabaseHelper's
 * writable database, and only for items whose liked flag is set. loadAll and deleteItems also run
 * in tasks; the other methods go through the async dao.
 */
package com.belvalin.mvp.news.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.FavoriteNewsCache;
import com.simple.database.DatabaseHelper;
import com.simple.database.async.DbTask;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class NewsItemStore extends BaseNewsItemRepository {
    /**
     * Created eagerly when the class loads, so the constructor and initializer run once.
     */
    private static NewsItemStore instance = new NewsItemStore();

    {
        // Runs after BaseNewsItemRepository's constructor, overriding the NewsCache dao it set.
        dao = AsyncDao.create(FavoriteNewsCache.class);
    }

    public static NewsItemStore getInstance() {
        return instance;
    }

    public void delete(NewsItem item) {
        // Rows match on newsId; a null item throws.
        dao.delete("id=?", new String[]{item.newsId});
    }

    public void updateIntColumn(final NewsItem item, final String column,
                                final int value) {
        // Items not marked liked return without touching the database.
        if (!item.liked) {
            return;
        }

        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return updateColumn();
            }

            private Void updateColumn() {
                final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(column, value);
                // Writes one column of the rows whose id matches; no match simply updates zero
                // rows.
                db.update(dao.getDao().getTableName(), contentValues,
                        "id=?", new String[]{item.newsId});
                return null;
            }
        }.execute();
    }

    public void updateBooleanColumn(final NewsItem item, final String column,
                                    final Boolean value) {
        if (!item.liked) {
            return;
        }

        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return updateColumn();
            }

            private Void updateColumn() {
                final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                final ContentValues contentValues = new ContentValues();
                // SQLite stores the Boolean as 1 or 0.
                contentValues.put(column, value);
                db.update(dao.getDao().getTableName(), contentValues,
                        "id=?", new String[]{item.newsId});
                return null;
            }
        }.execute();
    }

    public void loadAll(final DbCallback<List<NewsItem>> callback) {
        new DbTask() {
            @Override
            protected List<NewsItem> doWork() {
                return loadAllItems();
            }

            @Override
            protected void onResult(Object result) {
                deliverItems((List<NewsItem>) result);
            }

            private List<NewsItem> loadAllItems() {
                FavoriteNewsCache cache = (FavoriteNewsCache) dao.getDao();
                // Whatever ensureDatabases returns is delivered as the full list.
                return cache.ensureDatabases();
            }

            private void deliverItems(List<NewsItem> items) {
                if (callback != null) {
                    callback.onResult(items);
                }
            }
        }.execute();
    }

    public void deleteById(String newsId) {
        dao.delete("id=?" ,new String[]{newsId});
    }

    public void checkExists(String site, String newsId, final DbCallback<Boolean> callback) {
        this.dao.queryWhere("id = ?", new String[] {newsId}, new DbCallback<List<NewsItem>>() {
            public void onResult(List<NewsItem> result) {
                // A null or empty result gives false; the callback must be non-null.
                callback.onResult(Boolean.valueOf(result != null && result.size() > 0));
            }
        });
    }

    public void save(NewsItem item) {
        // Keyed by newsId through the async dao.
        dao.updateById(item, item.newsId);
    }

    public void deleteItems(final List<NewsItem> items) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return runDelete();
            }

            private Void runDelete() {
                // One delete per item inside a single task; an empty list deletes nothing.
                for (NewsItem item : items) {
                    dao.getDao().delete("id=?", new String[]{item.newsId});
                }
                return null;
            }
        }.execute();
    }
}
