/*
 * Turns stored faces whose transfer hasn't started into face-upload API jobs. For each NOT_STARTED
 * face, it marks the face STARTED and checks that the source photo still exists. It reads the
 * original photo's bounds and the saved crop bitmap's size, and rescales the face geometry. It
 * then fills in the photo's MD5 hash, computing and storing it when missing, and adds every other
 * face of the same photo. Finally it queues a StartFaceUploadRequest job on the face-detection job
 * manager.
 */
package com.telvetra.personalphotos.core.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.telvetra.personalphotos.bl.StaticCallbacksManager;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.utils.HashUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FacesDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FaceDetectCallback implements DetectCallback {
    @Override
    public void onDetect(Context context) {
        FacesDAO facesDAO = DataManager.getFacesDAO(context);
        PicDAO picDAO = DataManager.getPicDAO(context);
        // Each face is marked STARTED before any checks, so a face whose source is missing is
        // removed rather than left NOT_STARTED.
        List<Face> faces = facesDAO.selectByState(-1, TransferState.NOT_STARTED);
        for (Face face : faces) {
            facesDAO.updateState(face.getId(), TransferState.STARTED);
            String facePicturePath = picDAO.getFilePathForMediaId(face.getMediaId());
            String absoluteFilePath = facePicturePath;
            // An empty path or a missing file removes this face and leaves the loop with break, so
            // the remaining faces of this batch keep NOT_STARTED for a later call.
            if (TextUtils.isEmpty(absoluteFilePath)) {
                facesDAO.removeById(face.getId());
                break;
            }
            File file = new File(absoluteFilePath);
            if (!file.exists()) {
                facesDAO.removeById(face.getId());
                break;
            }
            // The bounds-only decode fills outWidth and outHeight of the original photo without
            // allocating pixels; they are sent with the hash as the original photo size.
            BitmapFactory.Options options = getOptions(absoluteFilePath);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            StartFaceUploadData startFaceUploadData = new StartFaceUploadData();
            int faceWidth = face.getWidth();
            int faceHeight = face.getHeight();


            // 256×256 is the size used when the crop file cannot be read.
            int cropWidth = 256;
            int cropHeight = 256;
            byte[] byteArray = null;
            FileInputStream inputStream;
            try {
                // Reads the crop saved under face.getUri() into memory in 1 KB chunks; any
                // exception leaves byteArray null, so the 256×256 fallback stays in force.
                inputStream = context.openFileInput(face.getUri());
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                byteArray = byteBuffer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != byteArray) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                cropWidth = bitmap.getWidth();
                cropHeight = bitmap.getHeight();
            }
            // Rescales from detection pixels to crop-bitmap pixels, with faceWidth and faceHeight
            // as the reference size. For a 120 px-wide face and a 240 px-wide crop,
            // w = 120*240/120 = 240, and x is scaled the same way.
            int w =  ((face.getWidth()) * cropWidth / faceWidth);
            int h = ((face.getHeight()) * cropHeight / faceHeight);
            int y = (cropHeight * face.getY() / faceHeight);
            int x = (face.getX()) * cropWidth / faceWidth;
            startFaceUploadData.setFace(face.getFid(), x, y, w, h);
            String hash = picDAO.getHashForId(face.getMediaId());
            // With no stored hash, the photo file is hashed and the MD5 is saved by media id, so
            // later faces of the same photo reuse it; an IOException returns, abandoning this
            // face, which stays STARTED, and all remaining ones.
            if (hash == null) {
                byte[] m5DigestFile;
                try {
                    m5DigestFile = FileUtils.readFileToByteArray(new File(picDAO.getFilePathForMediaId(face.getMediaId())));
                    hash = HashUtils.doMD5(m5DigestFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                picDAO.updateHashByMediaId(hash, face.getMediaId());
            }
            startFaceUploadData.setOriginalPhoto(hash, outWidth, outHeight);

            // The list includes the current face itself, which the id comparison below skips.
            List<Face> faceList = DataManager.getFacesDAO(context).selectAllByMediaId(face.getMediaId());
            for (Face f : faceList) {
                // Faces are compared by id to leave out the main face. Every face's geometry is
                // scaled with the main face's faceWidth and faceHeight, and the crop bitmap read
                // is the main face's crop, not f's.
                if (f.getId() != face.getId()) {
                    // Reset on each pass, so a failed read falls back to 256×256 instead of
                    // keeping the previous face's size.
                    cropWidth = 256;
                    cropHeight = 256;
                    byteArray = null;
                    try {
                        inputStream = context.openFileInput(face.getUri());
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        byteArray = byteBuffer.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != byteArray) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        cropWidth = bitmap.getWidth();
                        cropHeight = bitmap.getHeight();
                    }
                    w =  ((f.getWidth()) * cropWidth / faceWidth);
                    h = ((f.getHeight()) * cropHeight / faceHeight);
                    y = (cropHeight * f.getY() / faceHeight);
                    x = ((f.getX()) * cropWidth / faceWidth);
                    startFaceUploadData.addOtherFaceList(f.getFid(), x, y, w, h);
                }
            }

            // The face's row id travels with the request; the job is built with VERY_HIGH
            // priority, no retry and the Wi-Fi setting check enabled.
            StartFaceUploadRequest request = new StartFaceUploadRequest(startFaceUploadData, face.getId());
            ApiJob job = new ApiJob.Builder<>(context, request, StaticCallbacksManager.START_FACE_UPLOAD_CALLBACK)
                    .priority(Priority.VERY_HIGH)
                    .retryPolicy(RetryPolicies.NEVER)
                    .checksWifiSetting(true)
                    .build();
            MyJobManager.getInstance().getFaceDetectionJobManager(context).addJobInBackground(job);
        }
    }

    /**
     * A bounds-only decode; BitmapFactory sets outWidth and outHeight to -1 when the file cannot
     * be decoded, and those values are passed on as they are.
     */
    private BitmapFactory.Options getOptions(String absoluteFilePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absoluteFilePath, bitmapOptions);
        return bitmapOptions;
    }
}
