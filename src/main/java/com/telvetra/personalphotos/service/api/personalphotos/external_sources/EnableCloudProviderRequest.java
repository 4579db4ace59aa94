/*
 * Sends the enable-provider data with the device authorization and reports only whether the server
 * accepted it.
 */
package com.telvetra.personalphotos.service.api.personalphotos.external_sources;

import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;

import retrofit2.Call;

public class EnableCloudProviderRequest extends AbstractPersonalPhotosRequest<EnableCloudProviderResponse> {

    /**
     * Public and mutable, so a caller can replace the data before executeApi runs.
     */
    public EnableCloudProviderData data;

    public EnableCloudProviderRequest(EnableCloudProviderData data) {
        this.data = data;
    }

    @Override
    public EnableCloudProviderResponse executeApi(PpApi ppApi) {
        EnableCloudProviderResponse response;
        try {
            Call<EnableCloudProviderResponse> call = ppApi.getApi().enableCloudProvider(ppApi.getAuthorization(), data);
            // The reply body is never read: a new response is built and its flag comes from
            // isSuccessful, which is true for any 2xx code, e.g. 204.
            response = new EnableCloudProviderResponse();
            response.setSuccess(call.execute().isSuccessful());
        } catch(Exception e) {
            e.printStackTrace();
            response = new EnableCloudProviderResponse();
            response.setSuccess(false);
        }
        return response;
    }
}
