package com.telvetra.personalphotos.bl.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.core.tasks.common.DeserializeAndroidConfig;
import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.config.GetConfigurationRequest;
import com.telvetra.personalphotos.service.utils.ServiceUtils;

/**
 * Callback for the get configuration call. A received config is stored under PREF_CONFIG with
 * PREF_HAS_CONFIG set, then applied by DeserializeAndroidConfig, which also schedules the next
 * fetch. When the fetch fails, a stored config is applied instead; with none, the progress display
 * is invalidated so nothing waits for a config.
 */
public class GetConfigurtionCallback implements BaseApiCallback<GetConfigurationRequest> {

    /**
     * Nothing is needed when the call is queued.
     */
    @Override
    public void onApiAdded(Context context, GetConfigurationRequest request) {

    }

    @Override
    public void onApiSuccess(Context context, GetConfigurationRequest request) {
        // The response object is turned back into JSON with the shared Gson, and that JSON is what
        // gets stored.
        String configJson = ServiceUtils.getGson().toJson(request.getApiResponse());
        // commit, not apply: the job below reads the config back on another thread.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.PREF_CONFIG, configJson)
                .putBoolean(Constants.PREF_HAS_CONFIG, true)
                .commit();
        // PREF_HAS_CONFIG is written in the same commit as the config, so the flag is never set
        // without one.
        Logger.d("UpdateDataFlow", "Get Config success. Stored: " + configJson);
        // A deserialization still queued under the same tag is cancelled first.
        MyJobManager.getInstance().sendOnDeviceJob(context, new DeserializeAndroidConfig(true), true);
    }

    @Override
    public void onApiFailure(Context context, GetConfigurationRequest request, String message, int errorCode) {
        Logger.e("UpdateDataFlow", "Get Config failed: " + errorCode + " " + message);
        // Failure, cancel and exception all end in useStoredConfig. Every outcome therefore either
        // applies a config or invalidates the progress display.
        useStoredConfig(context);
    }

    @Override
    public void onCancel(Context context, int cancelReason, Throwable throwable) {
        // Unlike the other outcomes, a cancel is not logged.
        useStoredConfig(context);
    }

    @Override
    public void onException(Context context, GetConfigurationRequest request, Throwable throwable) {
        Logger.e("UpdateDataFlow", "Get Config exception: " + throwable);
        useStoredConfig(context);
    }

    private void useStoredConfig(Context context) {
        // The flag defaults to false, so an install that never stored a config takes the
        // invalidate branch.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.PREF_HAS_CONFIG, false)) {
            MyJobManager.getInstance().sendOnDeviceJob(context, new DeserializeAndroidConfig(false), true);
        } else {
            // The application context must be a PhotosApplication, or this cast throws.
            ProgressHandler progressHandler = ((PhotosApplication) context.getApplicationContext()).getCoreServices().getProgressHandler();
            progressHandler.onProgressEvent(new ProgressHandler.InvalidateProgressEvent());
        }
    }
}
