/*
 * Starts an upload for a batch of images. It wraps the list with Action.CROP in a StartUploadData,
 * sends it synchronously, and on a 2xx reply with a body wraps the returned list in a
 * StartUploadResponse marked as successful. The id map is stored with the request and handed back
 * through getIdMap.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;
import com.telvetra.personalphotos.service.v3.model.Action;
import com.telvetra.personalphotos.service.v3.model.Image;
import com.telvetra.personalphotos.service.v3.model.UploadResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class StartUploadRequest extends AbstractPersonalPhotosRequest<StartUploadResponse> {
    private List<Image> imageList;
	private Map<String, Integer> idMap;

	public StartUploadRequest(List<Image> imageList, Map<String, Integer> idMap) {
		this.imageList = imageList;
		this.idMap = idMap;
	}

	@Override
    public StartUploadResponse executeApi(PpApi ppApi) {
		long startTime = System.currentTimeMillis();
        try {
			// The log message uses the list's toString, so it shows each element as that element
			// prints itself.
			Logger.v("UploadImageSeq", "Starting upload for " + imageList);
            Call<List<UploadResponse>> startUploadResponseCall = ppApi.getApi()
						.startUpload(ppApi.getAuthorization(), new StartUploadData(imageList, Action.CROP));
            retrofit2.Response<List<UploadResponse>> executeResponse = startUploadResponseCall.execute();

			StartUploadResponse myResponse;
            // A null body is treated as a failure even when the status is 2xx.
            if (executeResponse.body() != null && executeResponse.isSuccessful()) {
                List<UploadResponse> uploadResponses = executeResponse.body();
				myResponse = new StartUploadResponse(uploadResponses);
                myResponse.setSuccess(true);
				Logger.v("UploadImageSeq", "Received upload data for " + imageList);
				long totalTime = System.currentTimeMillis() - startTime;
				org.apache.log4j.Logger startUploadLogger = MyLogger.getLogger(StartUploadRequest.class);
				if (startUploadLogger != null) {
					// Example: 3 images and 420 ms elapsed give "Start Upload for 3 took 420
					// Millis".
					startUploadLogger.debug("Start Upload for " + String.valueOf(imageList.size()) + " took " + String.valueOf(totalTime) + " Millis");
				}
            }else {
                // A failed response has no responses list, so getResponses returns null.
                myResponse = new StartUploadResponse();
                myResponse.setSuccess(false);
            }

            return myResponse;
        } catch (Exception e) {
            e.printStackTrace();
            StartUploadResponse myResponse = new StartUploadResponse();
            myResponse.setSuccess(false);
            return myResponse;
        }
    }

	public Map<String, Integer> getIdMap() {
		return idMap;
	}

	public List<Image> getImageList() {
		return imageList;
	}
}
