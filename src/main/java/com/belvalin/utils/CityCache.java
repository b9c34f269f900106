/*
 * Keeps a city list as a JSON array in a file named city.json under the app data path, with
 * saving, loading and clearing each run on a freshly started thread. Loading reads the whole file
 * into one string, parses it into a JSONArray, converts it with the shared CategoryParser and
 * posts the list to the callback on the main thread through mainHandler. Saving overwrites the
 * file with the array's text; clearing deletes the file if it exists. Separate calls run on
 * separate threads with no ordering between them, so a load started right after a save may still
 * read the older content.
 */
package com.belvalin.utils;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.SdkCore;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.net.parser.CategoryParser;
import com.simple.database.callback.DbCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CityCache {
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    static CategoryParser cityParser = new CategoryParser();

    /**
     * 清除城市数据缓存
     */
    public static void clearAsync() {
        new Thread() {
            @Override
            public void run() {
                clearCacheFile();
            }
        }.start();
    }

    /**
     * Nothing is reported when the callback is null. If the file is missing or unreadable,
     * readCache returns "", the JSONArray constructor throws, and the callback receives an empty list.
     */
    public static void loadCities(final DbCallback<List<KeywordEntry>> callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String cacheStr = readCache();
                    JSONArray cacheJson = new JSONArray(cacheStr);

                    // The text is parsed even when there is no callback; only the conversion and
                    // the posting are skipped.
                    if (callback != null) {
                        List<KeywordEntry> cities = cityParser.convert(cacheJson);
                        notifyCallback(callback, cities);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        notifyCallback(callback, new ArrayList<KeywordEntry>());
                    }
                }
            }
        }.start();
    }

    /**
     * 保存城市数据
     */
    public static void saveAsync(final JSONArray citiesArray) {
        new Thread() {
            @Override
            public void run() {
                writeCache(citiesArray);
            }
        }.start();
    }

    static void notifyCallback(final DbCallback<List<KeywordEntry>> callback, final List<KeywordEntry> cities) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, handing over the list that was built on the worker
                // thread.
                callback.onResult(cities);
            }
        });
    }

    static void clearCacheFile() {
        deleteCache();
    }

    static String readCache() {
        return readCacheFile();
    }

    private static void writeCache(JSONArray citiesArray) {
        File cacheFile = new File(PathUtils.getDataPath(SdkCore.getAppContext()) + "city.json");
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            // Opening a PrintWriter on the file truncates it, so the new array fully replaces the
            // old contents instead of appending.
            PrintWriter printWriter = new PrintWriter(cacheFile);
            printWriter.print(citiesArray.toString());
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteCache() {
        File cache = new File(PathUtils.getDataPath(SdkCore.getAppContext()) + "city.json");
        if (cache.exists()) {
            cache.delete();
        }
    }

    private static String readCacheFile() {
        FileReader fileReader = null;
        BufferedReader reader = null;
        String filePath = PathUtils.getDataPath(SdkCore.getAppContext()) + "city.json";
        String content = "";
        try {
            File cacheFile = new File(filePath);
            fileReader = new FileReader(cacheFile);
            reader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String curLine;
            // readLine strips line endings and the lines are joined directly; the text written by
            // writeCache is the single-line output of toString.
            while ((curLine = reader.readLine()) != null) {
                stringBuilder.append(curLine);
            }
            content = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            StreamUtils.closeQuietly(reader);
        }
        return content;
    }
}
