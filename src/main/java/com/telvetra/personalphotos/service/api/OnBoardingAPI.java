/*
 * Fetches onboarding data through a synchronous RequestManager call inside the task.
 */
package com.telvetra.personalphotos.service.api;

import com.telvetra.personalphotos.service.v3.base.RequestManager;
import com.telvetra.personalphotos.service.v3.model.responses.OnBoardingResponse;

import retrofit2.Call;
import retrofit2.Response;

public class OnBoardingAPI extends BaseAPITask<OnBoardingResponse> {

    public static final String TAG = OnBoardingAPI.class.getSimpleName();
    private RequestManager requestManager;

    public OnBoardingAPI(RequestManager requestManager, APICallback<OnBoardingResponse> callback) {
        super(callback);
        this.requestManager = requestManager;
    }

    @Override
    protected OnBoardingResponse executeAPI() throws Exception {
        Call<OnBoardingResponse> call = requestManager.onBoarding();
        Response<OnBoardingResponse> response = call.execute();
        // Non-2xx replies, and 2xx replies with no body, return null and are reported as
        // CLIENT_ERROR; I/O errors from execute go to onException via call().
        return response.isSuccessful() ? response.body()
                : null;
    }
}
