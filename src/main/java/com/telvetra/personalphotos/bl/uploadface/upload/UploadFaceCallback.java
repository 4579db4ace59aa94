/*
 * Supplies a face's stored image bytes to the upload job and reacts to the upload's result. On
 * success it marks the face UPLOADED and queues the finish request, which is handled by the shared
 * finish callback. On failure it counts a retry and marks the face FAILED. While the count is
 * under 3, it rebuilds a start request from the face's rectangle and its photo's hash and
 * dimensions. That restarts the whole start, upload, finish chain through the shared start
 * callback. All jobs go to the face-detection job manager.
 */
package com.telvetra.personalphotos.bl.uploadface.upload;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.telvetra.personalphotos.bl.StaticCallbacksManager;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FacesDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.upload.UploadImageJob;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class UploadFaceCallback implements UploadImageJob.ImageLoader, UploadImageJob.Listener {

  /**
   * With inJustDecodeBounds set, decodeFile only reads the header: it fills outWidth and outHeight
   * without allocating pixels.
   */
  private BitmapFactory.Options getOptions(String filePath) {
    BitmapFactory.Options ops = new BitmapFactory.Options();
    ops.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, ops);
    return ops;
  }

  @Override
  public byte[] getImageAsBytes(Context context, int id) throws IOException {
    FacesDAO facesDAO = DataManager.getFacesDAO(context);
    Face face = facesDAO.getById(id);
    // The face URI is used as a file name in the app's private storage.
    String path = face.getUri();
    return getInternalFileContent(context, path);
  }

  /**
   * An empty or null path yields an empty array rather than an error. Otherwise the whole file is
   * copied in chunks of 1024 bytes. openFileInput throws FileNotFoundException, an IOException,
   * when the file is missing.
   */
  protected byte[] getInternalFileContent(Context context, String path) throws IOException {
    byte[] bFile = new byte[0];
    if (!TextUtils.isEmpty(path)) {
      FileInputStream stream = context.openFileInput(path);
      ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len;
      while ((len = stream.read(buffer)) != -1) {
        byteBuffer.write(buffer, 0, len);
      }
      stream.close();
      bFile = byteBuffer.toByteArray();
    }
    return bFile;
  }

  @Override
  public void onImageUploaded(Context context, int faceId) {
    FacesDAO facesDAO = DataManager.getFacesDAO(context);
    facesDAO.updateState(faceId, TransferState.UPLOADED);
    Face face = facesDAO.getById(faceId);
    FinishFaceUploadData data = new FinishFaceUploadData();
    data.setAlbumSize(100);
    // The server id was stored by StartFaceUploadCallback when the start request succeeded.
    data.setImageIdList(face.getServerId());
    FinishFaceUploadRequest request = new FinishFaceUploadRequest(data, faceId);
    ApiJob job = new ApiJob.Builder<>(context, request, StaticCallbacksManager
        .FINISH_FACE_UPLOAD_CALLBACK)
        .priority(Priority.VERY_HIGH)
        .retryPolicy(RetryPolicies.NEVER)
        .build();
    MyJobManager.getInstance().getFaceDetectionJobManager(context).addJobInBackground(job);
  }

  @Override
  public void onImageUploadFailed(Context context, int faceId, boolean repeatingFailure) {
    PicDAO picDAO = DataManager.getPicDAO(context);
    FacesDAO facesDAO = DataManager.getFacesDAO(context);
    facesDAO.incrementRetry(faceId);
    facesDAO.updateState(faceId, TransferState.FAILED);
    // The counter is incremented first. From 0, failures one and two restart the chain, and the
    // third failure stops it.
    if (facesDAO.getRetryCount(faceId) < 3) {
      Face face = facesDAO.getById(faceId);
      // The dimensions come from the original photo of the face's media item, not from the face
      // image being uploaded.
      String path = picDAO.getFilePathForMediaId(face.getMediaId());
      BitmapFactory.Options options = getOptions(path);
      int width = options.outWidth;
      int height = options.outHeight;

      StartFaceUploadData startFaceUploadData = new StartFaceUploadData();
      startFaceUploadData.setFace(face.getFid(), face.getX(), face.getY(), face.getWidth(), face
          .getHeight());
      startFaceUploadData.setOriginalPhoto(picDAO.getHashForId(face.getMediaId()), width, height);

      StartFaceUploadRequest startRequest = new StartFaceUploadRequest
          (startFaceUploadData, face.getId());
      // A restart obtains a fresh server id and upload URL. Unlike the re-send in
      // StartFaceUploadCallback, this builder sets no retry policy and no persistence flag.
      ApiJob job = new ApiJob.Builder<>(context, startRequest, StaticCallbacksManager
          .START_FACE_UPLOAD_CALLBACK)
          .priority(Priority.VERY_HIGH)
          .checksWifiSetting(true)
          .build();
      MyJobManager.getInstance().getFaceDetectionJobManager(context).addJobInBackground(job);
    }
  }

}
