/*
 * Request that resolves its client from ApiManager by class, runs itself, and keeps the typed
 * response for later reading.
 */
package com.telvetra.personalphotos.service.api;

import java.io.Serializable;

public abstract class BaseApiRequest<ResponseType extends BaseApiResponse, CLIENT extends IApiClient> implements Serializable {

    ResponseType mApiResponse;
    Class<CLIENT> clazz;

    protected BaseApiRequest(Class<CLIENT> clazz) {
        this.clazz = clazz;
    }

    public abstract ResponseType executeApi(CLIENT apiClient);

    public final void doExecute() {
        // A client not yet registered is passed as null to executeApi.
        mApiResponse = executeApi(ApiManager.getInstance().getApiForClass(clazz));
    }

    public ResponseType getApiResponse() {
        return mApiResponse;
    }

}
