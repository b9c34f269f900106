/*
 * Serves cached native ads from a local table, running each database job on a DbVoidTask or
 * through the inherited async query helpers rather than on the calling thread. loadAds gives the
 * listener the first unexpired ad for a unit and then deletes that row, unless it is the table's
 * only row. removeExpired drops expired rows and evicts their images from ImageLoader2. Expiry
 * values are compared against Unix time in seconds.
 */
package com.belvalin.ads.cache;

import com.belvalin.ads.ImageLoader2;
import com.belvalin.ads.NativeAd;
import com.belvalin.ads.callback.SingleAdListener;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public final class NativeAdCache extends AsyncDao<NativeAd> {

    public NativeAdCache() {
        // dao is the synchronous table that the background tasks below query and count directly.
        dao = new NativeAdTable();
    }

    /**
     * countAll counts rows of every unit, so an ad is kept only when it is the last row of the
     * whole table, not the last of its unit.
     */
    private void deleteById(final NativeAd ad) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                // The last cached ad is kept so that one is always available
                if (dao.countAll() > 1) {
                    delete("id=?", new String[]{ad.id});
                }
                return null;
            }


        }.execute();
    }

    public void removeExpired() {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                // Seconds, matching the expire column; a row whose expire equals now is neither
                // loaded (loadAds needs expire > now) nor removed (this needs expire < now).
                long now = System.currentTimeMillis() / 1000;
                List<NativeAd> ads = dao.query("expire < ?", new String[]{String.valueOf(now)});
                if (ads != null && ads.size() > 0) {
                    for (NativeAd ad : ads) {
                        if (ad != null) {
                            // Images are evicted before the rows are deleted, because their urls
                            // are read from those rows.
                            ImageLoader2.getInstance().evict(ad.url);
                        }
                    }
                }
                dao.delete("expire < ?", new String[]{String.valueOf(now)});
                return null;
            }


        }.execute();
    }


    public void loadAds(final String adUnit, final SingleAdListener listener) {
        long now = System.currentTimeMillis() / 1000;
        queryFirst("type=? and expire > ? ", new String[]{adUnit, String.valueOf(now)}, new DbCallback<NativeAd>() {

            @Override
            public void onResult(NativeAd ad) {
                if (ad != null) {
                    // Removing the served ad stops the next loadAds from returning it again,
                    // except when it is the last row.
                    deleteById(ad);
                }
                // The listener gets null when no unexpired ad of this unit exists.
                if (listener != null) {
                    listener.onAd(ad);
                }
            }
        });
    }

}
