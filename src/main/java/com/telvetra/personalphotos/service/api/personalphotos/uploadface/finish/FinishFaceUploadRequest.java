/*
 * Sends the finish-face-upload call synchronously and turns its HTTP outcome into a success flag;
 * the response body is never read. The data object goes to the api method as given. The item id is
 * stored with the request and handed back through getItemId.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish;

import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FinishFaceUploadRequest extends AbstractPersonalPhotosRequest<FinishFaceUploadResponse> {
    private FinishFaceUploadData finishFaceUploadData;
    private int itemId;

	public FinishFaceUploadRequest(FinishFaceUploadData finishFaceUploadData, int itemId) {
		this.finishFaceUploadData = finishFaceUploadData;
		this.itemId = itemId;
	}

	@Override
    public FinishFaceUploadResponse executeApi(PpApi ppApi) {
        try {
            // Passes the authorization value from ppApi together with the stored data object. The
            // call is only built here; nothing is sent yet.
            Call<ResponseBody> finishFaceUploadResponseCall = ppApi.getApi().finishUploadFace(ppApi.getAuthorization(),finishFaceUploadData);
            // execute() blocks the current thread until the server answers or the call fails, so
            // this must not run where blocking is not allowed.
            retrofit2.Response<ResponseBody> executeResponse = finishFaceUploadResponseCall.execute();
            FinishFaceUploadResponse myResponse = new FinishFaceUploadResponse();
            // isSuccessful is true only for HTTP codes 200 to 299, for example 204 gives success
            // and 400 gives failure.
            if (executeResponse.isSuccessful()) {
                myResponse.setSuccess(true);
            }else {
                myResponse.setSuccess(false);
            }
            return myResponse;
        } catch (Exception e) {
            e.printStackTrace();
            FinishFaceUploadResponse myResponse = new FinishFaceUploadResponse();
            myResponse.setSuccess(false);
            return myResponse;
        }
    }

	public int getItemId() {
		return itemId;
	}
}
