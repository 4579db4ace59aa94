/*
 * Base for API clients stored in ApiManager, exposing context, readiness and the typed API object.
 */
package com.telvetra.personalphotos.service.api;

import android.content.Context;

public abstract class IApiClient<API>{

    public abstract Context getApplicationContext();

    public abstract boolean isInitialized();

    public abstract API getApi();

}
