/*
 * Drives photo and face uploads as an Android started service. The first start queues three
 * on-device jobs: image upload start and finish, face detection, and face upload start and finish.
 * Each job reads DAO rows, drops rows whose file is gone, hashes files with MD5 and hands API
 * requests to the API job manager, with callbacks taken from StaticCallbacksManager. Progress
 * arrives through ProgressObserver callbacks, which update the foreground notification and re-arm
 * a one-minute watchdog that restarts a stalled run. The static running flag allows one run per
 * service life, and onDestroy clears it.
 */
package com.telvetra.personalphotos.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.IBinder;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.bl.StaticCallbacksManager;
import com.telvetra.personalphotos.common.jobmanager.BaseJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.common.utils.HashUtils;
import com.telvetra.personalphotos.core.CoreManager;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FacePictureDAO;
import com.telvetra.personalphotos.data.db.dao.FacesDAO;
import com.telvetra.personalphotos.data.db.dao.MediaDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.PictureTransferableDAO;
import com.telvetra.personalphotos.data.db.enums.FacePictureState;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.data.db.model.FacePicture;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishNewUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;
import com.telvetra.personalphotos.service.utils.UploadManager;
import com.telvetra.personalphotos.service.v3.model.Image;
import com.telvetra.personalphotos.ui.utils.NotificationManager;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class PictureUploadService extends Service implements ProgressHandler.ProgressObserver {
    /**
     * Static, so it is shared by every instance in the process; onStartCommand sets it on the
     * first start and onDestroy clears it, which makes repeated start calls during a run no-ops.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    Timer mTimer;
    /**
     * Guards mTimer and mRestartTask, which setTimer (called from progress callbacks) and
     * onDestroy both touch.
     */
    Object lock = new Object();
    /**
     * The watchdog task currently scheduled, or null before the first progress update that still
     * has pictures left.
     */
    RestartTimer mRestartTask;
    /**
     * Written on every progress callback but not read in this class.
     */
    long uploadCount = 0;
    /**
     * Matches the EXIF DateTime layout, colon-separated date then time; it parses in the device's
     * default time zone.
     */
    static SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can't bind; the service only works through startService.
        return null;
    }

    @Override
    public void onCreate() {
        CoreManager.getInstance(getApplicationContext()).getProgressHandler().registerProgressObserver(this);
        mTimer = new Timer();
    }

    @Override
    public void onProgressUpdated(boolean hasRefresh, int uploadedCount, int totalPics) {
        uploadCount = uploadedCount;
        // When every picture is done, the notification is removed, foreground state ends and a
        // started run stops, so that onDestroy clears the flag and a later start runs again.
        if (uploadedCount == totalPics) {
            stopForeground(true);
            NotificationManager.getInstance(getApplicationContext()).cancel();
            if (running.get()) {
                stopSelf();
            }
        } else if (!hasRefresh) {
            NotificationManager.getInstance(getApplicationContext()).onNetworkError();
            // Passing false leaves the notification on screen while dropping foreground state, and
            // no new watchdog is armed here.
            stopForeground(false);

        } else {
            // Each progress step with work left replaces the watchdog, so the restart only fires
            // after a full minute with no new update.
            setTimer(uploadedCount);
            startForeground(NotificationManager.getInstance(this).getNotificationId(), NotificationManager.getInstance(getApplicationContext()).onUploadCountChange(uploadedCount, totalPics));
        }
    }


    /**
     * Arms a one-minute RestartTimer that remembers uploadCount, cancelling any earlier one first
     * so at most one watchdog is pending.
     */
    private void setTimer(int uploadCount) {
        synchronized (lock) {
            if (mTimer == null)
                mTimer = new Timer();
            if (mRestartTask != null) {
                mRestartTask.cancel();
                // A cancelled java.util.Timer cannot schedule again, so the old timer is thrown
                // away and replaced rather than reused.
                mTimer.cancel();
                mTimer.purge();
                mTimer = new Timer();
            }
            mRestartTask = new RestartTimer(uploadCount, this);
            mTimer.schedule(mRestartTask, 60000);//one min
        }
    }

    /**
     * Entry point for callers; a second call while running reaches onStartCommand but is ignored
     * there.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, PictureUploadService.class);
        context.startService(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start during an active run returns the default result without queuing jobs again.
        if (PictureUploadService.running.get()) {
            return super.onStartCommand(intent, flags, startId);
        }
        running.set(true);
        // The three jobs are queued without waiting; StartUploadJobs and StartFaceUploadJobs are
        // single-instance by class name, so extra sends of them are collapsed by the job queue.
        MyJobManager.getInstance().sendOnDeviceJob(this, new StartUploadJobs(),false);
        MyJobManager.getInstance().sendOnDeviceJob(this, new StartFDJobs(),false);
        MyJobManager.getInstance().sendOnDeviceJob(this, new StartFaceUploadJobs(),false);
        PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(this);
        // The first notification shows rows already FINISHED against all transferable rows, for
        // example 40 of 100, before any progress callback arrives.
        startForeground(NotificationManager.getInstance(this).getNotificationId(),
                NotificationManager.getInstance(getApplicationContext()).onUploadCountChange(pictureTransferableDAO.countByState(TransferState.FINISHED), pictureTransferableDAO.countAll()));
        Logger.d("PollFlow", "starting poll from picture upload service");
        PollingHelperV3.getInstance(this).poll(getApplicationContext(), 10L);
        // 1 is Service.START_STICKY, so the system recreates the service after killing it.
        return 1;
    }

    /**
     * Returns the EXIF DateTime as epoch milliseconds, or -1 when the file can't be read, the tag
     * is missing (a null string makes parse throw) or the text doesn't match the format.
     */
    public static long getDateFromExif(String absoluteFilePath) {
        long data = -1;

        try {
            ExifInterface exifInterface = new ExifInterface(absoluteFilePath);
            String date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            data = exifDateFormat.parse(date).getTime();
        } catch (Exception ignore) {

        }
        return data;
    }

    private static void updateDate(PicDAO picDAO, int mediaId, String displayableUri) {

        // The stored date is only overwritten when EXIF gives one, so -1 never reaches the
        // database.
        long data = getDateFromExif(displayableUri);
        if (data != -1) {
            picDAO.updateDateByMediaId(mediaId, data);
        }
    }


    /**
     * Deletes the transfer row and then recounts, so the progress total shrinks with it; for
     * example 100 rows with one removed set the total to 99.
     */
    private static void removeFile(PictureTransferableDAO pictureTransferableDAO, int id) {
        pictureTransferableDAO.removeById(id);
        int totalImagesNumber = pictureTransferableDAO.countAll();
        UploadManager.getInstance().setTotalImagesAmount(totalImagesNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running.set(false);
        stopForeground(true);
        // onCreate registers the next run's observer and timer again.
        CoreManager.getInstance(getApplicationContext()).getProgressHandler().unregisterProgressObserver(this);
        synchronized (lock) {
            // Stops any pending watchdog so it can't fire after the service is gone.
            mTimer.cancel();
        }
    }


    /**
     * Watchdog: if no picture finished in the minute since it was armed, it stops the service and
     * starts it again, so the upload jobs are queued afresh.
     */
    private static class RestartTimer extends TimerTask {
        /**
         * Static, so the cap of three restarts counts across all watchdogs in the process; it is
         * only ever incremented here.
         */
        private static int restartCount = 0;
        int lastKnownUploadCount;
        /**
         * Holds the application context weakly so a pending task doesn't keep it alive.
         */
        WeakReference<Context> mContext;
        boolean canceled = false;

        public RestartTimer(int lastKnownUploadCount, Context context) {
            this.lastKnownUploadCount = lastKnownUploadCount;
            mContext = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public boolean cancel() {
            // TimerTask.cancel can't stop a run that is about to start, so run checks this flag as
            // well.
            canceled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            if (!canceled) {
                // Equality with the count captured at scheduling means nothing finished in that
                // minute; for example armed at 12 and still 12 gives a restart.
                if (UploadManager.getInstance().getTotalUploadedImages() == lastKnownUploadCount) {
                    if (mContext.get() != null) {//the context may already have been collected
                        // The service is stopped even after three restarts; then it just stays
                        // stopped until something else starts it.
                        mContext.get().stopService(new Intent(mContext.get(), PictureUploadService.class));
                        if (restartCount < 3) {//limit this to 3 restart so it won't try to do it infinitely
                            PictureUploadService.start(mContext.get());
                            restartCount++;
                        }

                    }
                }
            }
        }
    }

    /**
     * Resets started and failed transfer rows, splits the pending ones into bulk-sized
     * StartChunkUpload jobs, refreshes progress totals, then sends finish requests for rows
     * already UPLOADED.
     */
    private static class StartUploadJobs extends BaseJob {

        public StartUploadJobs() {
            // Single instance by class name with no retry, so overlapping starts share one run and
            // a failure waits for the next service start.
            super(new Params(Priority.VERY_HIGH.ordinal()).singleInstanceBy(StartUploadJobs.class.getSimpleName()),RetryPolicies.NEVER);

        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            long time = System.currentTimeMillis();

            Context applicationContext = getApplicationContext();
            PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(applicationContext);

            //reset all started and failed images
            pictureTransferableDAO.resetStarted();
            pictureTransferableDAO.resetFailed();

            // Selects rows in NOT_STARTED or FAILED after the resets, so they go in this pass.
            List<PictureTransferable> pictureTransferables = pictureTransferableDAO.selectByState(-1, TransferState.NOT_STARTED, TransferState.FAILED);

            int bulkSize = ServiceManager.getInstance(applicationContext).getServiceConfig().getImageUploadBulkSize();
            // Guava partition keeps order and fills the last chunk with what remains; 25 rows with
            // bulk size 10 give chunks of 10, 10 and 5, and a bulk size below 1 makes partition
            // throw.
            List<List<PictureTransferable>> partitions = Lists.partition(pictureTransferables, bulkSize);
            int totalImagesForPic = pictureTransferableDAO.countAll();
            int totalUploadedImages = pictureTransferableDAO.countByState(TransferState.FINISHED);
            UploadManager.getInstance().setTotalImagesAmount(totalImagesForPic);
            UploadManager.getInstance().setTotalUploadedImages(totalUploadedImages);
            // Sticky, so a progress listener that registers later still gets the invalidation
            // after the totals above are set.
            EventBus.getDefault().postSticky(new ProgressHandler.InvalidateProgressEvent());
            for (List<PictureTransferable> partition : partitions) {
                StartChunkUpload startChunkUpload = new StartChunkUpload(partition);
                MyJobManager.getInstance().sendOnDeviceJob(applicationContext, startChunkUpload,false);
            }
            long total = System.currentTimeMillis() - time;
            org.apache.log4j.Logger logger = MyLogger.getLogger(PictureUploadService.class);
            if (logger != null) {
                logger.debug("Sending 'StartUpload' for all images took " + String.valueOf(total) + " Millis");
            }


            // Rows in UPLOADED state only need the finish call, which carries the server id and
            // the folder name.
            List<PictureTransferable> uploadedPicture = pictureTransferableDAO.selectByState(-1, TransferState.UPLOADED);
            for (PictureTransferable pic : uploadedPicture) {
                int mediaId = pic.getMediaId();
                MediaDAO mediaDAO = DataManager.getMediaDAO(applicationContext);
                DisplayableMedia mediaByMediaId = mediaDAO.getMediaByMediaId(String.valueOf(mediaId));
                File file = new File(mediaByMediaId.getDisplayableUri());
                File parentFile = file.getParentFile();

                FinishNewUploadData finishNewUploadData = new FinishNewUploadData();
                finishNewUploadData.setAlbumSize(DataManager.getPicDAO(applicationContext).count());
                List<FinishNewUploadData.Image> imageList = new ArrayList<>();
                FinishNewUploadData.Image image = new FinishNewUploadData.Image();
                image.setId(pic.getServerId());
                // Only the direct parent directory name is sent; a file in /storage/DCIM/Camera
                // gives the single folder "Camera".
                image.setFolders(Arrays.asList(parentFile.getName()));
                imageList.add(image);
                finishNewUploadData.setImageList(imageList);
                FinishUploadRequest finishRequest = new FinishUploadRequest(finishNewUploadData, pic.getId());
                // The finish request is retried with a two-second backoff, unlike the start
                // requests, which never retry.
                ApiJob apiJob = new ApiJob.Builder(applicationContext, finishRequest, StaticCallbacksManager.FINISH_UPLOAD_CALLBACK)
                        .priority(Priority.HIGH)
                        .retryPolicy(RetryPolicies.TWO_SECONDS_BACKOFF)
                        .build();
                MyJobManager.getInstance().getApiJobManager(applicationContext).addJobInBackground(apiJob);
            }
        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {

        }

    }

    /**
     * Hashes one chunk of transfer rows, marks them STARTED and sends one batched start request,
     * plus a separate request for each repeated hash.
     */
    private static class StartChunkUpload extends BaseJob {


        private List<PictureTransferable> chunk;

        public StartChunkUpload(List<PictureTransferable> chunk) {
            super(new Params(Priority.HIGH.ordinal()), RetryPolicies.NEVER);
            this.chunk = chunk;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            List<Image> images = new ArrayList<Image>(chunk.size());
            MediaDAO mediaDAO = DataManager.getMediaDAO(getApplicationContext());
            PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(getApplicationContext());
            PicDAO picDAO = DataManager.getPicDAO(getApplicationContext());
            // Maps each hash to the transfer row id last seen with it; the batch request gets this
            // map to tie server replies back to rows.
            Map<String, Integer> duplicates = new HashMap<>();
            // a duplicate found on the first entry of the chunk gets a higher priority
            boolean first = true;
            for (PictureTransferable transferable : chunk) {
                DisplayableMedia mediaByMediaId = mediaDAO.getMediaByMediaId(String.valueOf(transferable.getMediaId()));
                String filePathForMediaId = picDAO.getFilePathForMediaId(transferable.getMediaId());
                // Rows whose picture has no stored path or no file on disk are deleted instead of
                // uploaded, and totals are recounted.
                if (TextUtils.isEmpty(filePathForMediaId)) {
                    removeFile(pictureTransferableDAO, transferable.getId());
                    continue;
                }

                File file = new File(filePathForMediaId);
                if (!file.exists()) {
                    removeFile(pictureTransferableDAO, transferable.getId());
                    continue;
                }

                // The EXIF date comes from the displayable URI, while the hash comes from the
                // picture's file path.
                updateDate(picDAO, transferable.getMediaId(), mediaByMediaId.getDisplayableUri());
                // The whole file is read into memory for MD5; an IOException ends onRun, and rows
                // already marked STARTED wait for the next StartUploadJobs reset.
                String hash = HashUtils.doMD5(FileUtils.readFileToByteArray(file));
                picDAO.updateHashByFilePath(filePathForMediaId, hash);
                pictureTransferableDAO.updateState(transferable.getId(), TransferState.STARTED);
                // put returns the earlier row id for a repeated hash. With A(1), A(2) in one
                // chunk, row 1 goes in its own request, and the batch sends A with the map A to 2;
                // a third A(3) sends A to 2 alone, and the batch maps A to 3.
                Integer pictureTransferableId = duplicates.put(hash, transferable.getId());
                if (pictureTransferableId != null) {
                    // we have a duplicate, send it in its own request
                    Map<String, Integer> duplicate = new HashMap<>();
                    duplicate.put(hash, pictureTransferableId);
                    StartUploadRequest r = new StartUploadRequest(Arrays.asList(new Image(hash, hash, mediaByMediaId.getDate())), duplicate);

                    ApiJob apiJob = new ApiJob.Builder(getApplicationContext(), r, StaticCallbacksManager.START_UPLOAD_CALLBACK)
                            .priority(first ? Priority.VERY_HIGH : Priority.HIGH)
                            .retryPolicy(RetryPolicies.NEVER)
                            .checksWifiSetting(true)
                            .build();
                    MyJobManager.getInstance().getApiJobManager(getApplicationContext()).addJobInBackground(apiJob);
                } else {
                    images.add(new Image(hash, hash, mediaByMediaId.getDate()));
                }
                first = false;
            }

            if (!images.isEmpty()) {

                // Sent only when at least one row hashed; the batch holds one image per distinct
                // hash, and chunks where every row was removed send nothing.
                StartUploadRequest r = new StartUploadRequest(images, duplicates);

                ApiJob apiJob = new ApiJob.Builder(getApplicationContext(), r, StaticCallbacksManager.START_UPLOAD_CALLBACK)
                        .priority(Priority.HIGH)
                        .retryPolicy(RetryPolicies.NEVER)
                        .checksWifiSetting(true)
                        .build();
                MyJobManager.getInstance().getApiJobManager(getApplicationContext()).addJobInBackground(apiJob);
            }

        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {

        }
    }

    /**
     * Resets started face pictures and queues a DetectionJob for each NOT_PROCESSED one, up to
     * limit, on the face detection job manager.
     */
    private static class StartFDJobs extends BaseJob {

        private int limit;

        public StartFDJobs() {
            // The service uses this constructor, so each run passes a limit of 5 to the selection.
            this(5);
        }

        public StartFDJobs(int limit) {
            super(new Params(Priority.VERY_HIGH.ordinal()), RetryPolicies.NEVER);

            this.limit = limit;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            FacePictureDAO facePictureDAO = DataManager.getFacePictureDAO(getApplicationContext());
            PicDAO picDAO = DataManager.getPicDAO(getApplicationContext());
            FacesDAO facesDAO = DataManager.getFacesDAO(getApplicationContext());

            // reset all started pictures before selecting
            facePictureDAO.resetStarted();
            List<FacePicture> facePictures = facePictureDAO.selectByState(FacePictureState.NOT_PROCESSED, limit);
            for (FacePicture facePicture : facePictures) {
                // Each DetectionJob gets its own FaceDetectCallback together with the three DAOs
                // it uses.
                DetectionJob detectionJob = new DetectionJob(new FaceDetectCallback(), picDAO, facePictureDAO, facesDAO, facePicture);
                MyJobManager.getInstance().getFaceDetectionJobManager(getApplicationContext()).addJobInBackground(detectionJob);
            }
        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {

        }
    }


    /**
     * Sends start-upload requests for faces still pending and finish requests for faces already
     * UPLOADED, following the same reset, select and send steps as the image upload job.
     */
    private static class StartFaceUploadJobs extends BaseJob {

        public StartFaceUploadJobs() {
            // This job uses its own single-instance tag.
            super(new Params(Priority.MEDIUM.ordinal()).singleInstanceBy(StartFaceUploadJobs.class.getSimpleName()), RetryPolicies.NEVER);
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {

            Context applicationContext = getApplicationContext();
            FacesDAO facesDAO = DataManager.getFacesDAO(applicationContext);

            //reset all started and failed images
            facesDAO.resetStarted();
            facesDAO.resetFailed();
            PicDAO picDAO = DataManager.getPicDAO(applicationContext);
            List<Face> faces = facesDAO.selectByState(-1, TransferState.NOT_STARTED, TransferState.FAILED);

            for (Face face : faces) {
                // The face is marked STARTED before the file checks; rows that fail them are
                // deleted, so the mark doesn't linger.
                facesDAO.updateState(face.getId(), TransferState.STARTED);
                String displayableUri = picDAO.getFilePathForMediaId(face.getMediaId());
                if (TextUtils.isEmpty(displayableUri)) {
                    facesDAO.removeById(face.getId());
                    continue;
                }

                File file = new File(displayableUri);
                if (!file.exists()) {
                    facesDAO.removeById(face.getId());
                    continue;
                }

                // Only the picture's pixel size is read and sent with the face box as the original
                // photo dimensions.
                BitmapFactory.Options options = getOptions(displayableUri);
                int width = options.outWidth;
                int height = options.outHeight;
                StartFaceUploadData data = new StartFaceUploadData();
                data.setFace(face.getFid(), face.getX(), face.getY(), face.getWidth(), face.getHeight());
                String hash = picDAO.getHashForId(face.getMediaId());
                // Reuses the hash stored for the picture when there is one; otherwise it hashes
                // the file and stores the result for later.
                if (hash == null) {
                    try {
                        hash = HashUtils.doMD5(FileUtils.readFileToByteArray(new File(picDAO.getFilePathForMediaId(face.getMediaId()))));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning here also skips every remaining face and the whole finish loop
                        // below; the current face stays STARTED until the next reset.
                        return;
                    }

                    picDAO.updateHashByMediaId(hash, face.getMediaId());
                }
                data.setOriginalPhoto(hash, width, height);
                StartFaceUploadRequest startFaceUploadRequest = new StartFaceUploadRequest(data, face.getId());
                ApiJob apiJob = new ApiJob.Builder(applicationContext, startFaceUploadRequest, StaticCallbacksManager.START_FACE_UPLOAD_CALLBACK)
                        .priority(Priority.VERY_HIGH)
                        .retryPolicy(RetryPolicies.NEVER)
                        .checksWifiSetting(true)
                        .build();
                MyJobManager.getInstance().getApiJobManager(applicationContext).addJobInBackground(apiJob);
            }


            List<Face> uploadedFaces = facesDAO.selectByState(-1, TransferState.UPLOADED);
            for (Face face : uploadedFaces) {
                int id = face.getId();

                FinishFaceUploadData data = new FinishFaceUploadData();
                // A fixed 100 is sent as album size here, where the image finish uses the picture
                // count.
                data.setAlbumSize(100);
                data.setImageIdList(face.getServerId());
                FinishFaceUploadRequest request = new FinishFaceUploadRequest(data, id);
                // Face finish and image finish requests are built without checksWifiSetting,
                // unlike the start requests.
                ApiJob apiJob = new ApiJob.Builder(applicationContext, request,StaticCallbacksManager.FINISH_FACE_UPLOAD_CALLBACK)
                        .priority(Priority.VERY_HIGH)
                        .retryPolicy(RetryPolicies.NEVER)
                        .build();
                MyJobManager.getInstance().getApiJobManager(applicationContext).addJobInBackground(apiJob);
            }
        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {

        }

        /**
         * With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
         * pixels; if decoding fails they are -1.
         */
        private BitmapFactory.Options getOptions(String displayableUri) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(displayableUri, options);
            return options;
        }
    }
}
