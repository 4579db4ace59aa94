package com.telvetra.personalphotos.common;

import android.content.Context;

/**
 * Interface each manager must implement
 */
public interface IManager {

    /**
     * Starts all tasks the manager should handle
     * @param context
     */
    void startServices(Context context);

    /**
     * Stop all tasks the manager is running
     * @param context
     */
    void stopServices(Context context);
}
