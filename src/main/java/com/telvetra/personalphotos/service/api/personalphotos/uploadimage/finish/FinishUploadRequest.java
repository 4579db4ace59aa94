/*
 * Sends the finish call for new image uploads and maps the HTTP status to a success flag, with
 * timing and logging on the way. The reply is typed as Call<?> and its body is never read.
 * Exceptions lead to a response marked as failed.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;

import retrofit2.Call;

public class FinishUploadRequest extends AbstractPersonalPhotosRequest<FinishUploadResponse> {
    /**
     * These fields are package-private, so classes in the same package can also read or replace
     * them.
     */
    FinishNewUploadData finishNewUploadData;
    int itemId;

	public FinishUploadRequest(FinishNewUploadData finishNewUploadData, int itemId) {
		this.finishNewUploadData = finishNewUploadData;
		this.itemId = itemId;
	}

	@Override
    public FinishUploadResponse executeApi(PpApi ppApi) {
    	// Logged through the app's own Logger before the clock starts, so this log call is not
    	// part of the measured time.
    	Logger.v("UploadImageSeq", "Sending Image Upload Finished");
		long startTime = System.currentTimeMillis();
		try {
            Call<?> finishNewUploadResponseCall = ppApi.getApi().finishNewUpload(ppApi.getAuthorization(),finishNewUploadData);
            retrofit2.Response<?> executeResponse = finishNewUploadResponseCall.execute();
            FinishUploadResponse myResponse;
            // Success depends only on a 2xx status, since there is no body to check.
            if (executeResponse.isSuccessful()) {
                myResponse = new FinishUploadResponse();
                myResponse.setSuccess(true);
				long totalTime = System.currentTimeMillis() - startTime;
				// Written with the full class name because the imported name Logger already refers
				// to the app's own logger class.
				org.apache.log4j.Logger startUploadLogger = MyLogger.getLogger(StartUploadRequest.class);
				if (startUploadLogger != null) {
					startUploadLogger.debug("Finish Upload took " + String.valueOf(totalTime) + " Millis");
				}
            }else {
                myResponse = new FinishUploadResponse();
                myResponse.setSuccess(false);
            }
            return myResponse;
        } catch (Exception e) {
            e.printStackTrace();
            FinishUploadResponse myResponse = new FinishUploadResponse();
            myResponse.setSuccess(false);
            return myResponse;
        }
    }

	public FinishNewUploadData getFinishNewUploadData() {
		return finishNewUploadData;
	}

	public int getItemId() {
		return itemId;
	}
}
