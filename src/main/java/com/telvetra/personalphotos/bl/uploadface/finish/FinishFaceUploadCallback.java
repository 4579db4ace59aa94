/*
 * Handles the outcome of the request that finishes a face upload. Success marks the face FINISHED
 * in the faces table. Failure, unless the face is already FINISHED, increments the face's retry
 * counter and sends the same request again with this same callback on the API job manager.
 * Exceptions and cancellations are ignored.
 */
package com.telvetra.personalphotos.bl.uploadface.finish;

import android.content.Context;

import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadRequest;

public class FinishFaceUploadCallback implements BaseApiCallback<FinishFaceUploadRequest> {

  @Override
  public void onApiAdded(Context context, FinishFaceUploadRequest request) {

  }

  @Override
  public void onApiSuccess(Context context, FinishFaceUploadRequest request) {
    DataManager.getFacesDAO(context).updateState(request.getItemId(), TransferState.FINISHED);
  }

  @Override
  public void onApiFailure(Context context, FinishFaceUploadRequest request, String message, int
      statusCode) {
    // The face is reloaded from the database, so a face that already reached FINISHED through an
    // earlier success is left untouched.
    if (DataManager.getFacesDAO(context).getById(request.getItemId()).getTransferState() != TransferState
        .FINISHED) {
      // Re-queued, not persisted, and with retry policy NEVER, while the face's retry count stays
      // under 3, as for a failed face upload.
      DataManager.getFacesDAO(context).incrementRetry(request.getItemId());
      // The counter is incremented before this check, and the face-upload failure paths increment
      // it too. From a count of 0, failures one and two re-send, and the third failure, which
      // brings the count to 3, stops the chain.
      if (DataManager.getFacesDAO(context).getRetryCount(request.getItemId()) >= 3) {
        return;
      }
      ApiJob job = new ApiJob.Builder<>(context, request, this).shouldPersist(false)
          .priority(Priority.HIGH)
          .retryPolicy(RetryPolicies.NEVER)
          .build();
      MyJobManager.getInstance().getApiJobManager(context).addJobInBackground(job);
    }
  }

  @Override
  public void onException(Context context, FinishFaceUploadRequest request, Throwable
      failureCause) {

  }

  @Override
  public void onCancel(Context context, int cancelReason, Throwable throwable) {

  }

}
