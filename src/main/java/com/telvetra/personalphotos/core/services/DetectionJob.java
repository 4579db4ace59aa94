/*
 * Runs face detection on one queued photo as a background job and chains to the next one. onRun
 * checks that the record is still NOT_PROCESSED and resolves the photo's file path. It then marks
 * the record IN_PROGRESS, detects faces in the file bytes, saves each crop of at least 55×55
 * pixels to app-private storage, bulk-inserts the face rows and marks the photo PROCESSED. When
 * faces were stored it fires the callback. Except when the record has already left NOT_PROCESSED,
 * it then queues a job for the next NOT_PROCESSED picture, so the photos are worked through one
 * job after another.
 */
package com.telvetra.personalphotos.core.services;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.jobmanager.BaseJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.common.utils.HashUtils;
import com.telvetra.personalphotos.data.db.dao.FacePictureDAO;
import com.telvetra.personalphotos.data.db.dao.FacesDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.enums.FacePictureState;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.FacePicture;
import com.telvetra.personalphotos.facedetector.ACFDetector;
import com.telvetra.personalphotos.facedetector.FaceDetectorSettings;
import com.telvetra.personalphotos.facedetector.model.Face;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DetectionJob extends BaseJob {
    private final static String TAG = DetectionJob.class.getSimpleName();
    private DetectCallback detectCallback;
    private final FacePictureDAO facePictureDAO;
    private final PicDAO picDAO;
    private final FacesDAO facesDAO;
    private FacePicture facePicture;


    /**
     * Jobs use MEDIUM priority and RetryPolicies.NEVER, so a failed run is not retried here;
     * progress to other photos only happens through addNextDetectionJob.
     */
    protected DetectionJob(DetectCallback detectCallback, PicDAO picDAO, FacePictureDAO facePictureDAO, FacesDAO facesDAO, FacePicture facePicture) {
        super(new Params(Priority.MEDIUM.ordinal()), RetryPolicies.NEVER);
        this.detectCallback = detectCallback;
        this.facePicture = facePicture;
        this.picDAO = picDAO;
        this.facePictureDAO = facePictureDAO;
        this.facesDAO = facesDAO;
    }


    /**
     * Fetches at most one NOT_PROCESSED record (limit 1) and queues a job for it with a fresh
     * FaceDetectCallback on the face-detection job manager; when none is left the list is empty
     * and the chain stops.
     */
    private void addNextDetectionJob() {
        List<FacePicture> facePictures = facePictureDAO.selectByState(FacePictureState.NOT_PROCESSED, 1);
        for (FacePicture facePicture : facePictures) {
            DetectionJob detectionJob = new DetectionJob(new FaceDetectCallback(), picDAO, facePictureDAO, facesDAO, facePicture);
            MyJobManager.getInstance().getFaceDetectionJobManager(getApplicationContext()).addJobInBackground(detectionJob);
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
        // do nothing
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Log.v(TAG, "DetectionJob: onRun");
        long sTime = System.currentTimeMillis();
        // Guards against duplicate or stale jobs: if the record has left NOT_PROCESSED, the job
        // exits without queuing a successor.
        if (facePictureDAO.getByMediaId(this.facePicture.getMediaId()).getPictureState() != FacePictureState.NOT_PROCESSED)
            return;
        String filePath = picDAO.getFilePathForMediaId(this.facePicture.getMediaId());
        // With no stored path the record is removed and the next job is queued, so the chain
        // continues.
        if (!TextUtils.isEmpty(filePath)) {
            // IN_PROGRESS is written before detection, so another job for the same media id stops
            // at the state check above.
            facePictureDAO.updateStateByMediaId(this.facePicture.getMediaId(), FacePictureState.IN_PROGRESS);
            ACFDetector acfDetector = null;
            try {
                acfDetector = new ACFDetector(getApplicationContext());
                acfDetector.setFaceDetectorSettings(
                        new FaceDetectorSettings.DefaultBuilder()
                                .build()
                );
                Log.v(TAG, "filePath: " + filePath);
                File f = new File(filePath);
                // A stored path whose file is gone drops the record; the return still passes
                // through finally, which releases the detector and queues the next job.
                if (!f.exists()) {
                    facePictureDAO.remove(this.facePicture.getMediaId());
                    return;
                }
                byte[] data = FileUtils.readFileToByteArray(f);
                List<Face> faceList;
                try {
                    faceList = acfDetector.detect(data);
                    Log.v(TAG, "detect success: " + faceList.size());
                } catch (RuntimeException e) {
                    faceList = new ArrayList<>();
                    Log.v(TAG, "detect failed: " + faceList.size());
                    e.printStackTrace();
                }

                // remove faces which are smaller than 55x55
                List<com.telvetra.personalphotos.data.db.model.Face> addedFaces = new ArrayList<>();

                for (Face f1 : faceList) {
                    Rect rect = f1.getFaceRect();

                    // Both sides must reach 55: a 60×54 rect is discarded because its height is
                    // under 55, while a 55×55 rect is kept.
                    if (rect.height() >= 55 && rect.width() >= 55) {

                        // The crop file name is the media id plus the rect's top-left corner, e.g.
                        // media id 42 with a rect at (10, 20) gives "42_10_20.jpg".
                        String imageName = facePicture.getMediaId() + "_" + rect.left + "_" + rect.top + ".jpg";

                        FileOutputStream fos = getApplicationContext().openFileOutput(imageName, Context.MODE_PRIVATE);

                        byte[] croppedFaceByteArray = f1.getCroppedFace();
                        fos.write(croppedFaceByteArray);
                        fos.close();

                        // The face id joins the media id with an MD5 of the crop bytes, so
                        // identical crops from the same photo get the same id.
                        String id = facePicture.getMediaId() + "_" + HashUtils.doMD5(f1.getCroppedFace());

                        com.telvetra.personalphotos.data.db.model.Face face =
                                new com.telvetra.personalphotos.data.db.model.Face.Builder().
                                        setFid(id).
                                        setMediaId(facePicture.getMediaId()).
                                        setX(rect.left).
                                        setY(rect.top).
                                        setWidth(rect.width()).
                                        setHeight(rect.height()).
                                        setTransferState(TransferState.NOT_STARTED).
                                        setUri(imageName).
                                        build();
                        addedFaces.add(face);
                    } else {
                        Logger.d(TAG, "discarded faceCrop");
                    }
                }
                // If an IOException is thrown before this point, PROCESSED is never written and
                // the record stays IN_PROGRESS, outside the NOT_PROCESSED query used for chaining.
                facesDAO.bulkInsert(addedFaces);
                facePictureDAO.updateStateByMediaId(facePicture.getMediaId(), FacePictureState.PROCESSED);
                if (!addedFaces.isEmpty()) {
                    detectCallback.onDetect(getApplicationContext());
                }

                Log.v(TAG, "facelist size: " + faceList.size());
                long eTime = System.currentTimeMillis();
                long diff = eTime - sTime;
                // Timing goes to the logger obtained for StartUploadRequest's class, and only when
                // MyLogger returns one.
                org.apache.log4j.Logger log = MyLogger.getLogger(StartUploadRequest.class);
                if (log != null) {
                    log.debug("FaceDetection for image took " + String.valueOf(diff) + " Millis");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (acfDetector != null)
                    acfDetector.release();
                // Because this sits in finally, the successor is queued after success, after a
                // missing file and after an IOException alike.
                addNextDetectionJob();
            }
        } else {
            facePictureDAO.remove(this.facePicture.getMediaId());
            addNextDetectionJob();
        }
    }

    @Override
    public int hashCode() {
        // The hash follows the wrapped FacePicture, and is 0 when it is null.
        return facePicture != null ? facePicture.hashCode() : 0;
    }
}
