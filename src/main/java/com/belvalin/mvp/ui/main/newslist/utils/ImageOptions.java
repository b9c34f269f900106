/*
 * Supplies image loader display options for the news list. Most are built once on first request
 * and then shared, and nearly all start from newBuilder, which turns on memory and disk caching
 * and RGB_565 decoding. The shape, election and party options are built anew on each call.
 * getRotatingColorOptions cycles through three colored placeholders so that neighboring images get
 * different loading colors.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.graphics.Bitmap;

import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    private static DisplayImageOptions defaultOptions;
    public static DisplayImageOptions memoryOnlyOptions;
    private static DisplayImageOptions categoryOptions;
    private static DisplayImageOptions mediaOptions;
    private static DisplayImageOptions weatherOptions;

    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions colorOptions1;
    private static DisplayImageOptions colorOptions2;
    private static DisplayImageOptions colorOptions3;

    /**
     * Counts calls to getRotatingColorOptions; its remainder by 3 picks the placeholder color.
     */
    private static int colorIndex = 0;

    /**
     * Returns the drawable id of the first rotating color, the same one colorOptions1 shows.
     */
    public static int getDefaultLoadingColor() {
        return R.drawable.imageloading_color_1;
    }

    public static DisplayImageOptions getAvatarOptions(){
        if(avatarOptions == null){
            avatarOptions = newBuilder()
                    .showImageOnLoading(R.drawable.user_portraits)
                    .showImageForEmptyUri(R.drawable.user_portraits)
                    .showImageOnFail(R.drawable.user_portraits)
                    .build();
        }
        return avatarOptions;
    }

    public static DisplayImageOptions getRotatingColorOptions(){
        // All three color options are built together, so checking colorOptions1 alone is enough.
        if(colorOptions1 == null){
            colorOptions1 = newBuilder()
                    .showImageOnLoading(R.drawable.imageloading_color_1)
                    .showImageOnFail(R.drawable.imageloading_color_1)
                    .build();
            colorOptions2 = newBuilder()
                    .showImageOnLoading(R.drawable.imageloading_color_2)
                    .showImageOnFail(R.drawable.imageloading_color_2)
                    .build();
            colorOptions3 = newBuilder()
                    .showImageOnLoading(R.drawable.imageloading_color_3)
                    .showImageOnFail(R.drawable.imageloading_color_3)
                    .build();
        }

        // Resetting before the increment keeps the counter from overflowing to a negative value,
        // which would give a negative remainder and always fall through to colorOptions3.
        if(colorIndex == Integer.MAX_VALUE){
            colorIndex = 0;
        }

        // Example: counter values 0, 1, 2, 3 give indexes 0, 1, 2, 0, that is colors 1, 2, 3, 1.
        int index = colorIndex % 3;
        ++colorIndex;

        DisplayImageOptions options;
        if(index == 0){
            options = colorOptions1;
        } else if(index == 1){
            options = colorOptions2;
        } else {
            options = colorOptions3;
        }

        return options;
    }

    public static DisplayImageOptions getShapeLoadingOptions(){
        // Not based on newBuilder, so caching and bitmap config stay at the library defaults.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shape_loading)
                .showImageOnFail(R.drawable.shape_loading)
                .build();
    }

    public static DisplayImageOptions getUpElectionOptions(){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.up_election_loading)
                .showImageOnFail(R.drawable.up_election_loading)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    public static DisplayImageOptions getUpPartyOptions(){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.up_party_loading)
                .showImageOnFail(R.drawable.up_party_loading)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    public static DisplayImageOptions getMediaOptions(){
        if(mediaOptions == null){
            mediaOptions = newBuilder()
                    .showImageOnLoading(R.drawable.media_default_shape)
                    .showImageForEmptyUri(R.drawable.media_default_shape)
                    .showImageOnFail(R.drawable.media_default_shape)
                    .build();
        }
        return mediaOptions;
    }

    public static DisplayImageOptions getWeatherOptions(){
        if(weatherOptions == null){
            weatherOptions = newBuilder()
                    .showImageOnLoading(R.drawable.weather_def)
                    .showImageForEmptyUri(R.drawable.weather_def)
                    .showImageOnFail(R.drawable.weather_def)
                    .build();
        }
        return weatherOptions;
    }

    public static DisplayImageOptions getDefaultOptions(){
        if(defaultOptions == null){
            // No placeholders are set, so nothing is shown while loading or on failure.
            defaultOptions = newBuilder().build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getMemoryOnlyOptions(){
        if(memoryOnlyOptions == null){
            // Still caches in memory, since newBuilder enables that; only disk caching is turned
            // off.
            memoryOnlyOptions = newBuilder().cacheOnDisk(false).build();
        }
        return memoryOnlyOptions;
    }

    public static DisplayImageOptions getCategoryOptions(){
        if(categoryOptions == null){
            categoryOptions = newBuilder()
                    .showImageOnLoading(R.drawable.cate_logo_loading)
                    .showImageOnFail(R.drawable.cate_logo_loading)
                    .build();
        }
        return categoryOptions;
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 but drops the alpha channel.
     */
    private static DisplayImageOptions.Builder newBuilder(){
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
