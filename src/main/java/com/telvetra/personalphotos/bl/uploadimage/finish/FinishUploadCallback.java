/*
 * Handles the result of the request that finishes an image upload. Success marks the item FINISHED
 * and sets the uploaded total to the number of FINISHED items. Failure marks the item FAILED. Both
 * paths then call sendUpdateEvent. It flags the initial upload as done once the totals match,
 * recounts FINISHED items and posts a sticky progress-invalidation event.
 */
package com.telvetra.personalphotos.bl.uploadimage.finish;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PictureTransferableDAO;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishUploadRequest;
import com.telvetra.personalphotos.service.utils.UploadManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for Finish sync asynchronous call.
 */
public class FinishUploadCallback implements BaseApiCallback<FinishUploadRequest> {

  @Override
  public void onApiAdded(Context context, FinishUploadRequest request) {
  }

  @Override
  public void onApiSuccess(Context context, FinishUploadRequest request) {
    PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);
    pictureTransferableDAO.updateState(request.getItemId(), TransferState.FINISHED);
    // The number of finished items becomes the uploaded total.
    int finishedCount = pictureTransferableDAO.countByState(TransferState.FINISHED);
    UploadManager.getInstance().setTotalUploadedImages(finishedCount);
    sendUpdateEvent(context);
  }

  @Override
  public void onApiFailure(Context context, FinishUploadRequest request, String message, int code) {
    DataManager.getPictureTransferableDAO(context).updateState(request.getItemId(), TransferState
        .FAILED);
    sendUpdateEvent(context);
  }

  @Override
  public void onException(Context context, FinishUploadRequest request, Throwable failureCause) {
  }

  @Override
  public void onCancel(Context context, int cancelReason, Throwable throwable) {
  }

  private void sendUpdateEvent(Context context) {
    UploadManager uploadManager = UploadManager.getInstance();
    // The comparison runs before the recount below. On the failure path it therefore uses the
    // total set by an earlier call.
    if (uploadManager.getTotalUploadedImages() == uploadManager.getTotalImagesAmount()) {
      // commit() writes the flag synchronously, unlike the apply() calls used elsewhere.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("init_upload", true).commit();
    }
    int finishedCount = DataManager.getPictureTransferableDAO(context).countByState(TransferState
        .FINISHED);
    // The recount lets the failure path, which never sets the total itself, still refresh it from
    // the database.
    UploadManager.getInstance().setTotalUploadedImages(finishedCount);
    // Posted sticky, so a progress view that subscribes later still sees the invalidation.
    EventBus.getDefault().postSticky(new ProgressHandler.InvalidateProgressEvent());
  }
}
