/*
 * Answers whether the active network can be used now. It must report connected, and if the user's
 * pref_over_wifi_only preference is on, it must also be Wi-Fi. No active network, which the log
 * ties to power save mode, counts as offline.
 */
package com.telvetra.personalphotos.service.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.common.logger.Logger;

/**
 * check internet connection availability based on preferences set by the user
 */

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        if (activeInfo != null) {

            boolean hasInternet = activeInfo.isConnected();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean wiFiOnly = sharedPref.getBoolean("pref_over_wifi_only", false);

            boolean onWiFi = (activeInfo.getType() == ConnectivityManager.TYPE_WIFI);

            // For example, connected mobile data returns true with the preference off and false
            // with it on; connected Wi-Fi returns true either way.
            return hasInternet && (onWiFi || !wiFiOnly);
        } else {
            Logger.d("NetworkFlow", "utils: network info is null. Probably power save mode");
            return false;
        }
    }
}
