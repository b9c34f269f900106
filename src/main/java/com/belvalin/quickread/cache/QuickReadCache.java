/*
 * Stores quick-read NewsItem rows and hands them out one at a time, using the inherited BaseDao
 * query helpers together with direct QcNewsDao calls on background DbVoidTasks. loadNextItem is
 * the main read path: it takes the highest-g_index row not marked offline-read, repeats the query
 * up to twice when none is found, and then uses loadWithFallback, which runs clearOfflineRead on
 * all stored rows and tries again. insertAll trims notify-category rows so that stored plus new
 * stays within 100, and removeById clears a row from both the table and QcNewsDao. Several entry
 * points return silently, without calling back, while DatabaseHelper is not initialized.
 */
package com.belvalin.quickread.cache;

import com.belvalin.beans.NewsItem;
import com.belvalin.db.callback.NewsListCallback;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.cache2.RelatedNewsCache;
import com.belvalin.cache.news.QcNewsDao;
import com.belvalin.mvp.news.data.NewsRepository;
import com.simple.database.DatabaseHelper;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class QuickReadCache extends BaseDao<NewsItem> {
    private static RelatedNewsCache relatedNewsCache = new RelatedNewsCache();

    private QcNewsDao qcNewsDao;

    public QuickReadCache() {
        // dao is the async wrapper. qcNewsDao is the QcNewsDao underneath it, called directly
        // inside DbVoidTask transactions and count callbacks.
        dao = AsyncDao.create(QcNewsDao.class);
        qcNewsDao = (QcNewsDao) dao.getDao();
    }

    /**
     * Counts empty loadNextItem results; nothing here resets it, so once it exceeds 1 every later
     * empty result goes straight to the fallback.
     */
    private int retryCount;

    /**
     * Deletes the first count notify rows in the query's default order (limit "0,count", no sort),
     * each one through removeById.
     */
    private void trimNotifyItems(int count) {
        if (!DatabaseHelper.isInitialized()) {
            return;
        }

        queryList(
                "category=?", new String[]{"notify"},
                null, "0," + count,
                new DbCallback<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> items) {
                        for (NewsItem item : items) {
                            removeById(item.newsId);
                        }
                    }
                }
        );
    }

    /**
     * Runs clearOfflineRead on the given rows in a DbVoidTask, then passes the same list to the
     * callback from onResult.
     */
    private void saveItems(final List<NewsItem> items,
                           final NewsListCallback callback) {

        new DbVoidTask() {
            @Override
            protected Void doWork() {
                qcNewsDao.clearOfflineRead(items);
                return null;
            }

            @Override
            protected void onResult(Void aVoid) {
                callback.onResult(items);
            }

        }.execute();
    }

    /**
     * Runs markOfflineRead for the item in a DbVoidTask with no completion callback, so the caller
     * cannot tell when it has finished.
     */
    public void deleteItem(final NewsItem item) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                qcNewsDao.markOfflineRead(item);
                return null;
            }
        }.execute();
    }

    /**
     * Reads every stored row. If there are any, saveItems runs and then newsCallback; otherwise
     * dbCallback gets null and newsCallback is never called.
     */
    public void loadWithFallback(final NewsListCallback newsCallback,
                                 final DbCallback<NewsItem> dbCallback) {

        dao.queryAll(new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> news) {
                if (news != null && news.size() > 0) {
                    saveItems(news, newsCallback);
                } else {
                    dbCallback.onResult(null);
                }
            }
        });
    }

    /**
     * Example: with retryCount 0 and no unread row, retryCount becomes 1 and the query runs again;
     * still none gives 2 and a third query; a third empty result (2 > 1) goes to loadWithFallback,
     * whose callback calls loadNextItem again after clearOfflineRead has run.
     */
    public void loadNextItem(final DbCallback<NewsItem> callback) {
        if (!DatabaseHelper.isInitialized()) {
            return;
        }

        queryList(
                "is_qc_offline_read=?", new String[]{"0",},
                "g_index desc", "0,1",
                new NewsListCallback() {
                    @Override
                    public void onResult(List<NewsItem> news) {
                        if (news != null && news.size() > 0) {
                            NewsItem item = news.get(0);

                            callback.onResult(item);
                        } else {
                            if (retryCount > 1) {
                                loadWithFallback(new NewsListCallback() {
                                    @Override
                                    public void onResult(List<NewsItem> news2) {
                                        loadNextItem(callback);
                                    }
                                }, callback);

                            } else {
                                retryCount++;
                                loadNextItem(callback);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Preloads the article of the quick-read item (its content and images), so that opening it
     * from the notification later needs no network. null is ignored.
     */
    public void load(NewsItem item) {
        if (item != null) {
            NewsRepository.create().preloadItem(item);
        }
    }

    public void removeById(final String id) {
        if (!DatabaseHelper.isInitialized()) {
            return;
        }

        // Removes the row through the inherited delete and also runs QcNewsDao.deleteAllFor for
        // the same id on a DbVoidTask.
        delete("id=?", new String[]{id});

        new DbVoidTask() {
            @Override
            protected Void doWork() {
                qcNewsDao.deleteAllFor(id);
                return null;
            }
        }.execute();
    }

    @Override
    public void insertAll(final List<NewsItem> items) {
        if (!DatabaseHelper.isInitialized()) {
            return;
        }

        countMatches(
                "category=?", new String[]{"notify"},
                new DbCallback<Integer>() {
                    @Override
                    public void onResult(Integer integer) {
                        // Example: 95 stored notify rows plus 10 new items gives 105, so trimCount
                        // is 5 and five notify rows are removed; 90 plus 10 trims nothing.
                        int count = integer + items.size();
                        int trimCount = count - 100;
                        if (trimCount > 0) {
                            trimNotifyItems(trimCount);
                        }

                        // The insert goes straight to QcNewsDao inside the count callback, so it
                        // runs only once the count is known.
                        qcNewsDao.insertAll(items);
                    }
                }
        );
    }

    /**
     * Reports the is_hctr row with the latest refresh_time, or null when none matches; nothing is
     * reported if the query yields null or callback is null.
     */
    public void loadHctrItem(final DbCallback<NewsItem> callback) {
        if (!DatabaseHelper.isInitialized()) {
            return;
        }

        queryList(
                "is_hctr=?", new String[]{"1"},
                "refresh_time desc",
                new DbCallback<List<NewsItem>>() {
                    @Override
                    public void onResult(List<NewsItem> items) {
                        if (items != null && callback != null) {
                            NewsItem item = items.size() > 0 ? items.get(0) : null;
                            callback.onResult(item);
                        }
                    }
                }
        );
    }
}
