/*
 * Sends the start-face-upload call, measures how long it took, and returns the server's parsed
 * reply with the success flag set. On success, the elapsed milliseconds are logged at debug level.
 * Any exception leads to a fresh response marked as failed.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadface.start;

import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;

import org.apache.log4j.Logger;

import retrofit2.Call;

public class StartFaceUploadRequest extends AbstractPersonalPhotosRequest<StartFaceUploadResponse> {
    private StartFaceUploadData startFaceUploadData;
    private int faceId;

	public StartFaceUploadRequest(StartFaceUploadData startFaceUploadData, int faceId) {
		this.startFaceUploadData = startFaceUploadData;
		this.faceId = faceId;
	}

	@Override
    public StartFaceUploadResponse executeApi(PpApi ppApi) {
		// Taken before the call is built, so the logged time covers building the call, the network
		// round trip and parsing.
		long startTime = System.currentTimeMillis();
        try {
            Call<StartFaceUploadResponse> startFaceUploadResponseCall = ppApi.getApi().startUploadFace(ppApi.getAuthorization(),startFaceUploadData);
            retrofit2.Response<StartFaceUploadResponse> executeResponse = startFaceUploadResponseCall.execute();
            StartFaceUploadResponse myResponse;
            // Both the body and the status are checked, since a 2xx reply can still come with an
            // empty body.
            if (executeResponse.body() != null && executeResponse.isSuccessful()) {
                myResponse = executeResponse.body();
                myResponse.setSuccess(true);
				// Example: startTime 1000 and a current time of 1350 give 350, logged as "took 350
				// Millis".
				long totalTime = System.currentTimeMillis() - startTime;
				Logger startUploadLogger = MyLogger.getLogger(StartUploadRequest.class);
				// The logger can come back null, so it is checked before use.
				if (startUploadLogger != null) {
					startUploadLogger.debug("Start Face Upload took " + String.valueOf(totalTime) + " Millis");
				}
            }else {
                myResponse = executeResponse.body();
                myResponse.setSuccess(false);
            }
            return myResponse;
        } catch (Exception e) {
            e.printStackTrace();
            StartFaceUploadResponse myResponse = new StartFaceUploadResponse();
            myResponse.setSuccess(false);
            return myResponse;
        }
    }

	public int getFaceId() {
		return faceId;
	}

	public StartFaceUploadData getStartFaceUploadData() {
		return startFaceUploadData;
	}
}
