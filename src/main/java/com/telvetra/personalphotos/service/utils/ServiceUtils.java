/*
 * Lazily builds a Gson on first request and hands back the cached instance on later calls.
 */
package com.telvetra.personalphotos.service.utils;

import com.google.gson.Gson;

public class ServiceUtils {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (Gson.class) {
                gson = new Gson();
            }
        }
        return gson;
    }

}
