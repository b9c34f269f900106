/*
 * Saves a JSON array of cricket data to cricket.json under the app data path, each save running on
 * its own newly started thread. The array's toString text replaces the file's previous contents;
 * an I/O failure is only printed and nothing is reported back to the caller.
 */
package com.belvalin.utils;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.SdkCore;
import com.belvalin.parse.news.MatchListParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;

public final class CricketCache {
    private static MatchListParser parser = new MatchListParser();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 保存cricket数据
     */
    public static void saveAsync(final JSONArray data) {
        new Thread() {
            @Override
            public void run() {
                writeCache(data);
            }
        }.start();
    }

    private static void writeCache(JSONArray array) {
        File cacheFile = new File(PathUtils.getDataPath(SdkCore.getAppContext()) + "cricket.json");
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            // Opening the PrintWriter truncates the file, so each save fully replaces the previous
            // one.
            PrintWriter printWriter = new PrintWriter(cacheFile);
            printWriter.print(array.toString());
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
