/*
 * Process-wide registry that stores one IApiClient per simple class name and hands it back typed
 * by class.
 */
package com.telvetra.personalphotos.service.api;

import java.util.HashMap;
import java.util.Map;

public class ApiManager  {

    private static ApiManager sInstance;

    private Map<String, IApiClient> mApis = new HashMap<>();

    private ApiManager() {

    }

    public static ApiManager getInstance() {
        if(sInstance == null) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }


    public <T extends IApiClient> T getApiForClass(Class<T> clazz) {
        // Returns null when nothing is registered under that simple name.
        return clazz.cast(mApis.get(clazz.getSimpleName()));
    }

    public <T extends IApiClient> boolean hasApi(Class<T> clazz) {
        return mApis.containsKey(clazz.getSimpleName());
    }

    public void registerApiClient(IApiClient apiClient) {

        // Keyed by the client's runtime simple name, so lookups must use the concrete class, and a
        // second client with the same simple name replaces the first.
        mApis.put(apiClient.getClass().getSimpleName(), apiClient);

    }



}
