/*
 * Process-wide singleton created by the first getInstance call with a non-null context;
 * construction builds a fixed set of request headers from device and app information, a
 * NetworkStateManager and the user agent. The service config falls back to DefaultServiceConfig
 * until setServiceConfig installs another, and startServices and stopServices do nothing.
 */
package com.telvetra.personalphotos.service;

import android.content.Context;

import com.telvetra.personalphotos.common.IManager;
import com.telvetra.personalphotos.common.utils.OSUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the request headers, network state and service config.
 */
public class ServiceManager implements IManager {

    private static ServiceManager serviceManager;

    private Map<String, String> headers;

    private NetworkStateManager networkStateManager;

    private String userAgent;

    private IServiceConfig serviceConfig;

    private ServiceManager(Context context) {
        this.headers = new HashMap<String, String>();
        this.networkStateManager = new NetworkStateManager(context);
        populateHeaders(context);
        userAgent = OSUtils.getUserAgent(context);
    }

    public static ServiceManager getInstance(Context context) {
        if (serviceManager == null) {
            synchronized (ServiceManager.class) {
                // The context is checked only while no instance exists; once one is created,
                // getInstance returns it even for a null context.
                if (context == null) {
                    throw new IllegalStateException("Received a null context at the wrong time");
                }

                serviceManager = new ServiceManager(context);
            }
        }

        return serviceManager;
    }

    private void populateHeaders(Context context) {

        headers.put("apiKey",ServiceConstants.API_KEY);

        headers.put("appVersion", OSUtils.getPPAppVersionName(context));

        headers.put("uId", OSUtils.getDeviceId(context));

        headers.put("scc", OSUtils.getSCC(context));

        headers.put("ncc", OSUtils.getNCC(context));

        headers.put("version", "2.2");

        // Authorization carries the same device id as the uId header.
        headers.put("Authorization", OSUtils.getDeviceId(context));
    }


    @Override
    public void startServices(Context context) {

    }

    @Override
    public void stopServices(Context context) {

    }

    /**
     * Returns the map itself, not a copy, so changes made by one caller are seen by every later
     * caller.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public NetworkStateManager getNetworkStateManager() {
        return networkStateManager;
    }

    public IServiceConfig getServiceConfig() {
        // A fresh DefaultServiceConfig on each call while unset; passing null to setServiceConfig
        // returns to these defaults.
        if (serviceConfig == null) {
            return new DefaultServiceConfig();
        }
        return serviceConfig;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setServiceConfig(IServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }
}
