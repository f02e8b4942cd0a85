package com.melrodor.sdk.deviceInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network facts: the type of the active connection and the Wi-Fi MAC address, each only with its
 * permission.
 */
public class ICC_Network extends ICC_AbstractPermission {
    /** No connection, or no ACCESS_NETWORK_STATE permission to see one. */
    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_MOBILE = 1;
    public static final int NETWORKTYPE_WIFI = 2;

    public ICC_Network(Context context) {
        super(context);
    }

    public int getNetworkType() {
        if (!checkPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return NETWORKTYPE_INVALID;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORKTYPE_INVALID;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORKTYPE_WIFI : NETWORKTYPE_MOBILE;
    }

    /**
     * "" without ACCESS_WIFI_STATE or when Wi-Fi gives none.
     */
    public String getMACAddress() {
        if (!checkPermission("android.permission.ACCESS_WIFI_STATE")) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
