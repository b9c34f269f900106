package com.belvalin.adapters.vh.recycler.news.video.download;

import android.text.TextUtils;

import com.danikula.videocache.file.Md5FileNameGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates cache names for video urls, appending a registered extension where needed.
 */
public class VideoUrlMapper extends Md5FileNameGenerator {

    /**
     * Lazy singleton created under the class lock.
     */
    private static volatile VideoUrlMapper instance;
    private final Map<String, String> urlMap = new HashMap<>();

    private VideoUrlMapper() {
    }

    public static VideoUrlMapper getInstance() {
        if (instance == null) {
            synchronized (VideoUrlMapper.class) {
                if (instance == null) {
                    instance = new VideoUrlMapper();
                }
            }
        }

        return instance;
    }

    @Override
    public String generate(String originalUrl){
        // An extension is appended only when one is registered and getExtension(originalUrl) is
        // empty, e.g. "mp4" gives super's name plus ".mp4".
        String ext = urlMap.get(originalUrl);
        if (!TextUtils.isEmpty(ext) && TextUtils.isEmpty(getExtension(originalUrl))){
            return super.generate(originalUrl) + "." + ext;
        }

        return super.generate(originalUrl);
    }

    /**
     * Empty URLs or extensions are ignored; a repeat URL replaces the earlier extension.
     */
    public void addMapping(String originalUrl, String extension) {
        if (!TextUtils.isEmpty(originalUrl) && !TextUtils.isEmpty(extension)) {
            urlMap.put(originalUrl, extension);
        }
    }
}
