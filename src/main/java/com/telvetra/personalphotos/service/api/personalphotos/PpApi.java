/*
 * Holds the Retrofit service and a device-derived authorization string, which every request shown
 * here passes as the first endpoint argument through getApi and getAuthorization.
 */
package com.telvetra.personalphotos.service.api.personalphotos;

import android.content.Context;

import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.service.ServiceConstants;
import com.telvetra.personalphotos.service.api.IApiClient;
import com.telvetra.personalphotos.service.v3.base.RequestV3Service;

public class PpApi extends IApiClient<RequestV3Service> {

    private String mAuthorization;
    private RequestV3Service mApiImpl;
    private Context mApplicationContext;

    public PpApi(Context applicationContext) {
        // Keeps the application context rather than the one given, so an Activity passed in is not
        // held for the client's lifetime.
        mApplicationContext = applicationContext.getApplicationContext();
        // The factory gets the context as passed in, not the application context, and takes its
        // base URL from ServiceConstants.getURL(true).
        mApiImpl = RequestV3Service.Factory.create(applicationContext, ServiceConstants.getURL(true));
        mAuthorization = OSUtils.getDeviceId(applicationContext);
    }

    @Override
    public RequestV3Service getApi() {
        return mApiImpl;
    }

    @Override
    public boolean isInitialized() {
        // True once the factory returned a non-null service; the constructor is the only place
        // this field is set.
        return mApiImpl != null;
    }

    @Override
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getAuthorization() {
        return mAuthorization;
    }
}
