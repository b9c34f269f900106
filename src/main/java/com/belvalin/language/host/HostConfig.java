/*
 * Stores the API host slot and the log host slot as ints in the private "host.config"
 * SharedPreferences file; each reads as 0 when unset or when the context is null, and a null
 * context skips the write.
 */
package com.belvalin.language.host;

import android.content.Context;

public class HostConfig {

    public static int getHostIndex(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("host.config", Context.MODE_PRIVATE).getInt("host_index", 0);
    }

    public static void setHostIndex(Context context, int index) {
        if (context == null) {
            return;
        }
        // apply() saves in the background, but later reads in this process already see the new
        // value.
        context.getSharedPreferences("host.config", Context.MODE_PRIVATE).edit()
            .putInt("host_index", index).apply();
    }

    public static int getLogHostIndex(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("host.config", Context.MODE_PRIVATE).getInt("log_host_index", 0);
    }

    public static void setLogHostIndex(Context context, int index) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("host.config", Context.MODE_PRIVATE).edit()
            .putInt("log_host_index", index).apply();
    }
}
