package com.belvalin.adapters.vh.recycler.news.video.download;

import com.belvalin.app.BelvaLinApp;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class VideoCacheDirectory {
    public static File getCacheDirectory() {
        // Video cache files go under "BelvaLin-Media" as resolved by StorageUtils.
        return StorageUtils.getOwnCacheDirectory(BelvaLinApp.getInstance(), "BelvaLin-Media");

    }
}
