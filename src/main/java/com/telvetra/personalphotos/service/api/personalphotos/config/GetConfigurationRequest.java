/*
 * Fetches the configuration synchronously and turns every outcome into an AndroidConfigResponse,
 * whose success flag tells the caller whether it holds the server's body.
 */
package com.telvetra.personalphotos.service.api.personalphotos.config;

import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;

import retrofit2.Call;
import retrofit2.Response;

public class GetConfigurationRequest extends AbstractPersonalPhotosRequest<AndroidConfigResponse> {

    @Override
    public AndroidConfigResponse executeApi(PpApi ppApi) {
        AndroidConfigResponse response;
        try {
            Call<AndroidConfigResponse> call = ppApi.getApi().androidConfig(ppApi.getAuthorization());
            // execute is synchronous and blocks the calling thread until the reply or an error
            // arrives.
            Response<AndroidConfigResponse> responseServer = call.execute();
            // Both checks are needed: a 201 with a body fails, and so does a 200 with an empty
            // body.
            if (responseServer.body()!=null && responseServer.code()==200){
                response = responseServer.body();
                response.setSuccess(true);
            }
            else{
                // On failure a fresh empty response is returned, so its getters yield null or
                // zero.
                response = new AndroidConfigResponse();
                response.setSuccess(false);
            }
        } catch (Exception e){
            e.printStackTrace();
            response = new AndroidConfigResponse();
            response.setSuccess(false);
        }
        return response;
    }

}
