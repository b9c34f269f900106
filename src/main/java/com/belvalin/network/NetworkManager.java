/*
 * Eagerly created singleton holding the app's network state: a Volley request queue built on first
 * use and an offline flag persisted in the "application" preferences. init must run first, because
 * the cache directory, the preferences and syncReadIds all use the stored context. During init,
 * each article id stored under "news_readed_ids" is reported to the server, and each id the server
 * confirms is removed from the store.
 */
package com.belvalin.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.belvalin.callback2.Callback;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.host.HostConfig;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.utils.SharedPrefsHelper;

import java.io.File;
import java.util.Set;

public final class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    private boolean offline = false;
    private Context appContext;
    private RequestQueue requestQueue;

    public static NetworkManager getInstance() {
        return instance;
    }

    private RequestQueue createRequestQueue() {
        File cacheDir = new File(this.appContext.getCacheDir(), "volley");
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // Uses a disk cache in the "volley" folder of the app cache, HurlStack for transport and 2
        // network dispatcher threads. start() launches the dispatchers so that queued requests
        // run.
        RequestQueue q = new RequestQueue(new DiskBasedCache(cacheDir), network, 2);
        q.start();
        return q;
    }

    private void loadState() {
        // Runs before the offline flag is read, so these requests go out whatever the flag says.
        syncReadIds();
        SharedPreferences preferences = SharedPrefsHelper.getPrefs(appContext, "application");
        offline = preferences.getBoolean("is_offline", false);
    }

    // Reports stored read ids and removes each one the server accepted
    private void syncReadIds() {
        final OfflineChannelStore store = OfflineChannelStore.getInstance();
        Set<String> ids = store.getPrefStringSet(appContext, "news_readed_ids");
        if(ids==null || ids.size()==0) {
            return;
        }
        ArticleApi api = ApiFactory.createArticleApi();
        for(final String id : ids) {
            // Replies arrive asynchronously. An error or a null or false result leaves the id
            // stored, so the next init reports it again.
            api.refreshArticle(id, new Callback<Boolean>() {

                @Override
                public void onResult(ApiError error, Boolean result) {
                    if(result!=null && result.booleanValue()) {
                        store.removeOfflineNews(appContext, id, "news_readed_ids");
                    }
                }
            });
        }
    }

    public void init(Context context) {
        this.appContext = context;
        loadState();
    }

    public void setOffline(final boolean offline) {
        // The in-memory flag changes at once and apply() writes it to disk in the background. If
        // no preferences are returned, only the in-memory value changes.
        this.offline = offline;
        SharedPreferences preferences = SharedPrefsHelper.getPrefs(appContext, "application");
        if (preferences != null) {
            preferences.edit().putBoolean("is_offline", this.offline).apply();
        }
    }


    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            this.requestQueue = createRequestQueue();
        }
        return this.requestQueue;
    }

    /**
     * Does nothing if the queue has never been created.
     */
    public void cancelPendingArticleRequests() {
        if(this.requestQueue==null){
            return;
        }
        this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                String url = request.getUrl();
                return url.startsWith(HostConfig.apiV1Url + "articles/") && url.contains("mode=offline");
            }
        });
    }

    public boolean isOffline() {
        return offline;
    }
}
