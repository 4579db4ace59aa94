/*
 * Reacts to the outcome of a start-upload request for a batch of images, each keyed in the
 * request's id map by its md5 and mapped to a local transfer record id. On a successful response
 * it stores each returned server id on its local record and queues one upload job per image. When
 * the call fails or the response reports failure, it marks every record in the batch FAILED. The
 * call-failure path also refreshes the shared UploadManager totals and posts a sticky progress
 * event.
 */
package com.telvetra.personalphotos.bl.uploadimage.start;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.bl.StaticCallbacksManager;
import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PictureTransferableDAO;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadResponse;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.upload.UploadImageJob;
import com.telvetra.personalphotos.service.utils.UploadManager;
import com.telvetra.personalphotos.service.v3.model.UploadResponse;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback that is called when start upload API request returns
 */

public class StartUploadCallback implements BaseApiCallback<StartUploadRequest> {
    @Override
    public void onApiAdded(Context context, StartUploadRequest request) {

    }

    @Override
    public void onApiFailure(Context context, StartUploadRequest request, String errorMessage, int errorCode) {
        PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);
        // The local ids are the map's values, so every image in the batch is marked FAILED
        // whatever its md5.
        for (Map.Entry<String, Integer> entry : request.getIdMap().entrySet()) {
            pictureTransferableDAO.updateState(entry.getValue(), TransferState.FAILED);
        }
        sendUpdateEvent(context);
    }

    @Override
    public void onApiSuccess(Context context, StartUploadRequest request) {
        PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);
        // A response can arrive and still report failure; that case marks the whole batch FAILED
        // the same way as onApiFailure.
        if (request.getApiResponse().isSuccess()) {
            for (UploadResponse response : ((StartUploadResponse) request.getApiResponse()).getResponses()) {
                // The server echoes each image's md5, which is looked up in the id map to recover
                // the local record id; because the result is unboxed to int, every returned md5
                // must be a key of the map.
                int id = request.getIdMap().get(response.getMd5());
                // The server id has to be on the record before the upload job runs, because
                // onImageUploaded later reads it back to build the finish request.
                pictureTransferableDAO.updateServerId(id, response.getId());
                // The job uploads to the URL the server returned for this image, and the same
                // callback key is given for both of its callback arguments.
                MyJobManager.getInstance().getApiJobManager(context).addJobInBackground(new UploadImageJob(id, response.getUrl(), StaticCallbacksManager.UPLOAD_IMAGE_CALLBACK, StaticCallbacksManager.UPLOAD_IMAGE_CALLBACK)); //TODO: callback names are the same
            }
        } else {
            for (Map.Entry<String, Integer> entry : request.getIdMap().entrySet()) {
                pictureTransferableDAO.updateState(entry.getValue(), TransferState.FAILED);
            }
        }
    }

    @Override
    public void onException(Context context, StartUploadRequest request, Throwable exception) {

    }

    @Override
    public void onCancel(Context context, int cancelReason, Throwable throwable) {

    }

    private void sendUpdateEvent(Context context) {
        UploadManager uploadManager = UploadManager.getInstance();
        // The comparison uses the uploaded total as it stood before this call; the total is
        // refreshed from the count of FINISHED records right after. commit() writes the preference
        // synchronously.
        if (uploadManager.getTotalUploadedImages() == uploadManager.getTotalImagesAmount()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constants.PREF_DONE_INITIAL_UPLOAD, true).commit();
        }
        int totalUploadedCount = DataManager.getPictureTransferableDAO(context).countByState(TransferState.FINISHED);
        UploadManager.getInstance().setTotalUploadedImages(totalUploadedCount);
        // Posted sticky so a progress view that subscribes later still receives the latest
        // invalidation.
        EventBus.getDefault().postSticky(new ProgressHandler.InvalidateProgressEvent());
    }
}
