/*
 * Base class that listens for connectivity broadcasts after register() and forwards each one to
 * onNetworkChanged. Before each callback it refreshes networkType and clears the cached network
 * info, so subclasses see the current type. register and unregister must be paired on the same
 * context.
 */
package com.belvalin.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belvalin.utils.DeviceInfo;

import java.util.Locale;

/**
 * 网络接收器
 */
public abstract class NetworkMonitor {
    protected Context context;
    protected ConnectivityManager connectivityManager;
    /**
     * Lower-case type name of the active network, or empty when none is available. It is "mobile"
     * until register or the first broadcast updates it.
     */
    protected String networkType = "mobile";

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                networkType = getNetworkType();
                DeviceInfo.clearCachedNetworkInfo();
                onNetworkChanged(context, intent);
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    protected abstract void onNetworkChanged(Context context, Intent intent);

    public String getNetworkType() {
        // The connectivity service is looked up on first use and then reused.
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable())
            return "";

        return activeNetworkInfo.getTypeName().toLowerCase(Locale.US);
    }

    public boolean isMobile() {
        return !TextUtils.isEmpty(networkType) && networkType.equals("mobile");
    }

    public boolean isWifi() {
        // Unlike isMobile, this skips the empty check. networkType is only ever set from
        // getNetworkType, which returns empty text rather than null.
        return networkType.equals("wifi");
    }

    public void register() {
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkType = getNetworkType();
    }

    public void unregister() {
        context.unregisterReceiver(networkReceiver);
    }

    public boolean isOnline() {
        return DeviceInfo.isNetworkAvailable(context);
    }
}
