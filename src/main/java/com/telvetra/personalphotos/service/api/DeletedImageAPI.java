/*
 * Deletes a list of photos through a RequestManager call, run synchronously inside the task.
 */
package com.telvetra.personalphotos.service.api;

import com.telvetra.personalphotos.service.v3.base.RequestManager;
import com.telvetra.personalphotos.service.v3.model.responses.DeletePhotosResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DeletedImageAPI extends BaseAPITask<DeletePhotosResponse> {

    private final RequestManager requestManager;
    private final List<String> imageList;

    public DeletedImageAPI(RequestManager requestManager, List<String> imageList, APICallback<DeletePhotosResponse> callback) {
        super(callback);
        this.requestManager = requestManager;
        this.imageList = imageList;
    }

    @Override
    protected DeletePhotosResponse executeAPI() throws Exception {
        Call<DeletePhotosResponse> call = requestManager.deletePhotos(imageList);
        Response<DeletePhotosResponse> response = call.execute();
        // Non-2xx replies, and 2xx replies with no body, return null and are reported as
        // CLIENT_ERROR; I/O errors from execute propagate to call() and reach onException.
        return response.isSuccessful() ? response.body()
                : null;
    }
}
