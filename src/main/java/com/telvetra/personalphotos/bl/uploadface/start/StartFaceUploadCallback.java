/*
 * Handles the response to the request that starts a face upload. On success it stores the server
 * id for the face and queues an UploadImageJob on the face-detection job manager. One
 * UploadFaceCallback serves as both image loader and listener, so it reads the face bytes and then
 * reacts to the upload's outcome. On failure it counts a retry, marks the face FAILED and re-sends
 * the request while the count stays under MAX_RETRY_COUNT. Exceptions and cancellations are only
 * printed.
 */
package com.telvetra.personalphotos.bl.uploadface.start;

import android.content.Context;

import com.telvetra.personalphotos.bl.uploadface.upload.UploadFaceCallback;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FacesDAO;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadResponse;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.upload.UploadImageJob;

public class StartFaceUploadCallback implements BaseApiCallback<StartFaceUploadRequest> {

  /**
   * This limit shares the face retry counter with the other face-upload failure paths, so their
   * failures use up part of it.
   */
  static final int MAX_RETRY_COUNT = 5;

  @Override
  public void onApiAdded(Context context, StartFaceUploadRequest request) {

  }

  @Override
  public void onApiSuccess(Context context, StartFaceUploadRequest request) {
    StartFaceUploadResponse response = request.getApiResponse();
    // This must run before the upload: UploadFaceCallback.onImageUploaded reads the server id back
    // to build the finish request.
    DataManager.getFacesDAO(context).updateServerId(request.getFaceId(), response.getId());
    UploadFaceCallback uploadFaceCallback = new UploadFaceCallback();
    // The upload goes to the URL from the response and is keyed by the local face id.
    MyJobManager.getInstance().getFaceDetectionJobManager(context).addJobInBackground(new UploadImageJob
        (request.getFaceId(), response.getUrl(), uploadFaceCallback, uploadFaceCallback));
  }

  @Override
  public void onApiFailure(Context context, StartFaceUploadRequest request, String message, int
      statusCode) {
    FacesDAO facesDAO = DataManager.getFacesDAO(context);
    facesDAO.incrementRetry(request.getFaceId());
    facesDAO.updateState(request.getFaceId(), TransferState.FAILED);
    // From a count of 0, failures one to four re-send. The fifth failure brings the count to 5 and
    // stops, leaving the face FAILED.
    if (facesDAO.getById(request.getFaceId()).getRetryCount() < MAX_RETRY_COUNT) {
      // The retry policy is NEVER, so each further attempt comes from this method queuing the
      // request again.
      ApiJob job = new ApiJob.Builder<>(context, request, this)
          .priority(Priority.VERY_HIGH)
          .shouldPersist(false)
          .retryPolicy(RetryPolicies.NEVER)
          .checksWifiSetting(true)
          .build();
      MyJobManager.getInstance().getApiJobManager(context).addJobInBackground(job);
    }
  }

  @Override
  public void onException(Context context, StartFaceUploadRequest request, Throwable
      failureCause) {
    failureCause.printStackTrace();
  }

  @Override
  public void onCancel(Context context, int cancelReason, Throwable throwable) {
    // throwable may be null here.
    if (throwable != null) {
      throwable.printStackTrace();
    }
  }
}
