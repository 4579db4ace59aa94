/*
 * Tracks whether the app may use the network: the constructor and updateState map
 * ConnectivityManager's active network to a DataCarrier, and the wifi-only preference is read at
 * construction and again in onSharedPreferenceChanged when this object is registered as a
 * listener. canUseNetwork combines the two. The carrier, error and preference fields are volatile,
 * so a write on one thread is seen by readers on others.
 */
package com.telvetra.personalphotos.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.api.NetworkError;

/**
 * Simple utility class to get current data carriers. of the application
 */
public class NetworkStateManager implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * setCurrentInfo assigns it on every path, so it is non-null once the constructor returns.
     */
    private volatile DataCarrier currentBearer;

    /**
     * Starts as UNKNOWN; setCurrentInfo only ever writes UNAVAILABLE to it, on null or
     * disconnected network info.
     */
    private volatile NetworkError currentNetworkError = NetworkError.UNKNOWN;

    private Context context;

    /**
     * The constructor overwrites this initial true with the stored preference, which reads as
     * false when the key is absent.
     */
    private volatile boolean prefWifiOnly = true;

    NetworkStateManager(Context context) {
        // try to calculate the network error.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setCurrentInfo(connectivityManager.getActiveNetworkInfo());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        prefWifiOnly = sharedPreferences.getBoolean("pref_over_wifi_only", false);

        this.context = context;
    }

    private void setCurrentInfo(NetworkInfo networkInfo) {

        // getActiveNetworkInfo returns null when no network is active; that is treated as no
        // carrier with an UNAVAILABLE error.
        if (networkInfo == null) {
            currentBearer = DataCarrier.NONE;
            currentNetworkError = NetworkError.UNAVAILABLE;
            Logger.d("NetworkFlow", "network info is null. probably power save mode");
            return;
        }
        if (networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                // Connected dummy networks count as no carrier, every mobile type maps to THREE_G,
                // and no branch produces WiMax.
                case ConnectivityManager.TYPE_DUMMY:
                    currentBearer = DataCarrier.NONE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    currentBearer = DataCarrier.WiFi;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    currentBearer = DataCarrier.THREE_G;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    currentBearer = DataCarrier.ETHERNET;
                    break;
                default:
                    currentBearer = DataCarrier.NONE;
            }
        } else {
            currentBearer = DataCarrier.NONE;
            currentNetworkError = NetworkError.UNAVAILABLE;
        }
    }

    /**
     * Determine whether the app can use the network (taking the wifi-only preference into account)
     */
    public boolean canUseNetwork() {

        // Example: over THREE_G this gives false when wifi-only is on and true when it is off;
        // over WiFi it is true either way, and with NONE always false.
        return hasDataNetwork() && (currentBearer == DataCarrier.WiFi || !prefWifiOnly);

    }

    /**
     * anything other than DataCarrier.NONE is considered a data network.
     */
    public boolean hasDataNetwork() {
        return !(currentBearer == DataCarrier.NONE);
    }

    public DataCarrier getCurrentCarrier() {
        return this.currentBearer;
    }

    /**
     * is the current data carrier the instructed one
     */
    public boolean isOver(DataCarrier instructedCarrier) {
        // currentBearer is non-null after construction, so this cannot throw; a null argument
        // yields false.
        return currentBearer.equals(instructedCarrier);
    }

    /**
     * Re-reads the active network through the given context's ConnectivityManager and replaces the
     * carrier; the preference flag is left as is.
     */
    public void updateState(Context context, Bundle extras) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        setCurrentInfo(connMgr.getActiveNetworkInfo());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.d("WifiPreferenceFlow", "Shared preference key changed: " + key);
        // Only the wifi-only key matters; the key and its default must match those read in the
        // constructor.
        if (key.equals("pref_over_wifi_only")) {
            prefWifiOnly = sharedPreferences.getBoolean("pref_over_wifi_only", false);
            Logger.d("WifiPreferenceFlow", "Wifi preference key changed: " + prefWifiOnly);
            Logger.d("Network", "current carrier: " + currentBearer);
            Logger.d("WifiPreferenceFlow", "current carrier: " + currentBearer);
        }
    }

    public boolean useOnlyWifi() {
        return prefWifiOnly;
    }

    public NetworkError getCurrentNetworkError() {
        return currentNetworkError;
    }
}
