package com.telvetra.personalphotos.service.utils;

import com.google.gson.e_2;

public class ServiceUtils {
    private static e_2 gson;

    /**
     * Returns a lazily created shared instance; the creation runs under the class lock.
     */
    public static e_2 getGson() {
        if (gson == null) {
            synchronized (e_2.class) {
                gson = new e_2();
            }
        }
        return gson;
    }

}
