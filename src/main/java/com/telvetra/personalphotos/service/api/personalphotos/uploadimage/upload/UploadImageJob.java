/*
 * Uploads one item's image as a job in the job queue. onRun reads the bytes through the injected
 * ImageLoader, sends them with AmazonApi's uploadPhoto to the stored URL, and reports the result
 * to the optional Listener. The job is built at very high priority with the NEVER retry policy.
 * The Listener's boolean argument is how a caller learns whether the item is worth trying again.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.upload;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.jobmanager.BaseJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.service.api.ApiManager;
import com.telvetra.personalphotos.service.api.amazon.AmazonApi;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;

public class UploadImageJob extends BaseJob {

	private final Listener callBack;
	private final int itemId;
	private String uploadUrl;
	private final ImageLoader imageLoader;

	public UploadImageJob(int itemId, String uploadUrl, Listener callBack, ImageLoader imageLoader) {
		super(new Params(Priority.VERY_HIGH.ordinal()), RetryPolicies.NEVER);
		this.itemId = itemId;
		this.callBack = callBack;
		this.imageLoader = imageLoader;
		this.uploadUrl = uploadUrl;
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		if (callBack != null) {
			// Cancellation reports a failure with the flag set to true, so the item counts as
			// retryable.
			callBack.onImageUploadFailed(getApplicationContext(), itemId, true);
		}
	}

	@Override
	public void onRun() throws Throwable {
		long time = System.currentTimeMillis();
		Logger.v("UploadImageSeq", "Uploading image " + itemId);
		final AmazonApi amazonApi = ApiManager.getInstance().getApiForClass(AmazonApi.class);

		Context applicationContext = getApplicationContext();
		byte[] imageAsBytes;
		try {
			imageAsBytes = imageLoader.getImageAsBytes(applicationContext, itemId);
		} catch (Exception e) {
			e.printStackTrace();
			if (callBack != null) {
				// A CorruptedImageException sets the flag to false because the image itself is
				// bad; any other exception, such as an IOException while reading, sets it to true.
				callBack.onImageUploadFailed(applicationContext, itemId, !(e instanceof CorruptedImageException));
			}
			return;
		}
		// Null bytes are treated like a corrupted image: no request is sent and the flag is false.
		if (imageAsBytes == null) {
			if (callBack != null) {
				callBack.onImageUploadFailed(applicationContext, itemId, false);
			}
		} else {

			final RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), imageAsBytes);
			// execute() runs the request synchronously on the job's thread; if it throws, onRun
			// exits without any Listener call.
			if (amazonApi.getApi().uploadPhoto(uploadUrl, requestBody).execute().isSuccessful()) {
				Logger.v("UploadImageSeq", "Image Uploaded " + itemId);
				// Elapsed time covers both loading and uploading; for example, a start at 1000 ms
				// and success at 1450 ms logs 450.
				long delay = System.currentTimeMillis() - time;
				org.apache.log4j.Logger logger = MyLogger.getLogger(StartUploadRequest.class);
				if (logger != null) {
					logger.debug("Upload image took " + String.valueOf(delay) + " Millis");
				}
				if (callBack != null) {
					callBack.onImageUploaded(applicationContext, itemId);
				}
			} else {
				Logger.v("UploadImageSeq", "Image Upload failed " + itemId);
				if (callBack != null) {
					callBack.onImageUploadFailed(applicationContext, itemId, true);
				}
			}
		}
	}

	public interface Listener {
		void onImageUploaded(Context context, int itemId);

		void onImageUploadFailed(Context context, int itemId, boolean successRetryAttempt);
	}

	public interface ImageLoader {
		byte[] getImageAsBytes(Context context, int itemId) throws IOException;
	}

	public static class CorruptedImageException extends IOException {

	}
}
