/*
 * Handles the result of the request that enables Google Drive sync. Only success does anything: it
 * stores a sync flag and the access token in the default shared preferences, then posts a sticky
 * event. The added, exception, failure and cancel callbacks are empty.
 */
package com.telvetra.personalphotos.bl.external_sources;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.external_sources.EnableCloudProviderRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for Enabling Google Drive sync asynchronous call
 */
public class EnableGoogleDriveCallback implements BaseApiCallback<EnableCloudProviderRequest> {

    @Override
    public void onApiAdded(Context context, EnableCloudProviderRequest request) {

    }

    @Override
    public void onApiSuccess(Context context, EnableCloudProviderRequest request) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_google_drive", true).apply();
        // The token comes from the request's own data rather than from a response, so it is the
        // token that was sent.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_google_account_token", request.data.getAccessToken()).apply();
        // Posted sticky, so a subscriber that registers after this call still receives the event.
        EventBus.getDefault().postSticky(new EnableGoogleDriveEvent());
    }

    @Override
    public void onException(Context context, EnableCloudProviderRequest request, Throwable failureCause) {

    }

    @Override
    public void onApiFailure(Context context, EnableCloudProviderRequest request, String message, int code) {

    }

    @Override
    public void onCancel(Context context, int cancelReason, Throwable throwable) {

    }

    /**
     * Carries no data; its type alone signals that Drive sync was enabled.
     */
    public static class EnableGoogleDriveEvent {

    }
}
