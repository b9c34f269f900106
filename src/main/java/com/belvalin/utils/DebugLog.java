/*
 * Thin wrappers over android.util.Log at debug, info and error level that write only while
 * SdkCore.isDebug is true and drop the message otherwise.
 */
package com.belvalin.utils;

import android.util.Log;

import com.belvalin.SdkCore;

public class DebugLog {

    public static void logDebug(String tag, String msg) {
        if (SdkCore.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (SdkCore.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (SdkCore.isDebug) {
            Log.e(tag, msg);
        }
    }
}
