/*
 * A lazily created singleton that answers one question: is the phone's active network a connected
 * Wi-Fi network? It reads the answer from the active NetworkInfo that ConnectivityManager reports.
 */
package com.zendevo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wi-Fi 状态工具
 */
public class WifiUtils {

    private static WifiUtils instance;

    /**
     * The method is synchronized, so two first calls made at the same time can't create two
     * instances.
     */
    public static synchronized WifiUtils getInstance() {
        if (instance == null) {
            instance = new WifiUtils();
        }
        return instance;
    }

    /**
     * 手机当前的网络是否为已连接的 Wi-Fi
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected. An active
        // mobile-data network fails the type check.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}
