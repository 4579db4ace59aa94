/*
 * Posts an UploadCloudPictureRequest as JSON and maps an accepted reply to an
 * UploadCloudPictureResponse marked successful. The inherited POST helper receives the request
 * object, and the Gson-serialized form of that same object becomes the body.
 */
package com.telvetra.personalphotos.service.api;

import com.github.kevinsawicki.http.HttpRequest;
import com.telvetra.personalphotos.service.api.model.UploadCloudPictureRequest;
import com.telvetra.personalphotos.service.api.model.UploadCloudPictureResponse;
import com.telvetra.personalphotos.service.utils.ServiceUtils;

public class UploadCloudPictureAPI extends BaseAPITask<UploadCloudPictureResponse> {

    UploadCloudPictureRequest apiRequest;

    public UploadCloudPictureAPI(UploadCloudPictureRequest request, APICallback<UploadCloudPictureResponse> callback){
        super(callback);
        apiRequest = request;
    }

    @Override
    protected UploadCloudPictureResponse executeAPI() throws Exception {
        // the CharSequence overload sends the JSON as the request body
        final HttpRequest request = POST(apiRequest)
                .send(ServiceUtils.getGson().toJson(apiRequest));

        if (isOK(request)) {
            UploadCloudPictureResponse apiResponse = ServiceUtils.getGson().fromJson(request.body(), UploadCloudPictureResponse.class);
            apiResponse.setRequestStatus(true);
            return apiResponse;
        }
        // A status that isOK rejects yields null, and this method builds no FailureResponse.
        return null;
    }
}
