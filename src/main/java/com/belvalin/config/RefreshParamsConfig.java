/*
 * Lazily created singleton, using double-checked locking on a volatile field, that exposes the
 * cache size limit from the JSON config "RefreshParamsConfig".
 */
package com.belvalin.config;

import android.util.Log;

public class RefreshParamsConfig extends JsonConfig {
    private static volatile RefreshParamsConfig instance;

    private RefreshParamsConfig() {
        super("RefreshParamsConfig");
    }

    public static RefreshParamsConfig getInstance() {
        if (instance == null) {
            synchronized (RefreshParamsConfig.class) {
                if (instance == null) {
                    instance = new RefreshParamsConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The default is 50 when json is absent or lacks load_cache_size. The result is raised to at
     * least 8, e.g. 3 becomes 8.
     */
    public int getMaxLoadCacheSize() {
        int size = 50;
        if (json != null) {
            size = json.optInt("load_cache_size", size);
        }
        Log.e("", "### max load cache size : " + size);

        if (size <= 8) {
            size = 8;
        }
        return size;
    }
}
