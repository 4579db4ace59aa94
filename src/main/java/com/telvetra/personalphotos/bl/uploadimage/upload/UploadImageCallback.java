/*
 * Supplies the bytes for an image upload job and handles that job's outcome, tracked through a
 * local transfer record id. getImageAsBytes resolves the record to its media file and
 * getFileContent either reads the file as-is or re-encodes a scaled, rotated JPEG copy. A failed
 * upload may re-queue a single-image start-upload request, up to a retry limit, which brings
 * StartUploadCallback and a fresh upload job back into play. A successful upload marks the record
 * UPLOADED and queues a finish-upload request carrying the server id and folder name. Both outcome
 * paths share the upload totals in the UploadManager singleton.
 */
package com.telvetra.personalphotos.bl.uploadimage.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.bl.StaticCallbacksManager;
import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.core.utils.BitmapUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.PictureTransferableDAO;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishNewUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadRequest;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.upload.UploadImageJob;
import com.telvetra.personalphotos.service.utils.UploadManager;
import com.telvetra.personalphotos.service.v3.model.EngineParams;
import com.telvetra.personalphotos.service.v3.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Callback which handles all upload image operations
 *
 */

public class UploadImageCallback implements UploadImageJob.ImageLoader, UploadImageJob.Listener {


    /**
     * Returns null when any step throws, and also when a large file shrinks suspiciously; callers
     * must treat null as "no usable bytes".
     */
    public static byte[] getFileContent(Context context, String filePath, int id) throws IOException {
        byte[] buffer = null;
        try {
            EngineParams params = ServiceManager.getInstance(context).getServiceConfig().getEngineParams();

            // The defaults are written back into the service config's own params object, so later
            // calls see them already set: 100 KB minimum size and JPEG quality 90.
            if (params.getMinFileSize() < 1) params.setMinFileSize(Constants.MIN_IMAGE_PARAMS);
            if (params.getCompression() < 1) params.setCompression(90);

            File file = new File(filePath);
            JpegImageMetadata jpegMetadata = null;
            Map<String, Object> parameters = new TreeMap<>();
            // Only the metadata is needed, so embedded thumbnails are skipped when reading it.
            parameters.put("READ_THUMBNAILS", Boolean.valueOf(false));
            try {
                ImageMetadata metadata = Imaging.getMetadata(new File(filePath), parameters);
                jpegMetadata = (metadata instanceof JpegImageMetadata) ? ((JpegImageMetadata) metadata) : null;
            } catch (Exception e) {/* SKIP */}

            // Files under the minimum size are sent unchanged. With the default, a 90 KB file is
            // read raw, while a 150 KB file is re-encoded.
            if (file.length() < params.getMinFileSize()) {
                buffer = FileUtils.readFileToByteArray(file);
            } else {
                int orientation = 0;
                if (jpegMetadata != null && jpegMetadata.getExif() != null) {
                    TiffField tiffField = jpegMetadata.getExif().findField(TiffTagConstants.TIFF_TAG_ORIENTATION);
                    // The EXIF orientation tag lets the bitmap be rotated upright before encoding;
                    // with no tag, 0 is passed.
                    orientation = tiffField != null ? tiffField.getIntValue() : 0;
                }
                Bitmap bitmap = BitmapUtils.getScaledRotatedBitmap(filePath, orientation, params);
                if (bitmap == null) {
                    // An image that cannot be decoded is marked FINISHED before the exception is
                    // thrown, so it is counted as done rather than retried.
                    DataManager.getPictureTransferableDAO(context).updateState(id, TransferState.FINISHED);
                    throw new UploadImageJob.CorruptedImageException();
                }
                // The bitmap's raw byte count only sizes the buffer's starting capacity.
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(bitmap.getByteCount());

                bitmap.compress(Bitmap.CompressFormat.JPEG, params.getCompression(), byteBuffer);
                // The bitmap is recycled as soon as it has been compressed, because only the
                // encoded bytes are used afterwards.
                bitmap.recycle();

                buffer = byteBuffer.toByteArray();

                // This rejects output that is too small for its source: a 600 KB file encoding to
                // 4 KB returns null, since 4096 < 5120 and the file exceeds 512000 bytes.
                if (buffer == null || (file.length() > 500 * 1024 && buffer.length < 5120)) {
                    return null;
                }

                BitmapUtils.getExifBitmap(jpegMetadata, buffer, byteBuffer);
                // Whatever byteBuffer holds after getExifBitmap replaces the buffer when it is
                // non-empty.
                if (byteBuffer.size() > 0) buffer = byteBuffer.toByteArray();
            }

        } catch (Exception ex) {
            buffer = null;
            Logger.e("UploadImageCallback", "method = getFileContent() file = " + filePath, ex);
        }

        return buffer;
    }

    @Override
    public byte[] getImageAsBytes(Context context, int id) throws IOException {
        PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);
        PictureTransferable pictureTransferable = pictureTransferableDAO.getById(id);
        // The media lookup takes the record's media id as a string, and its displayable URI is
        // then read as a plain file path.
        DisplayableMedia displayableMedia = DataManager.getMediaDAO(context).getMediaByMediaId(String.valueOf(pictureTransferable.getMediaId()));

        return getFileContent(context, displayableMedia.getDisplayableUri(), id);
    }

    @Override
    public void onImageUploadFailed(Context context, int imageId, boolean retry) {
        PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);
        if (retry) {
            // The retry count is incremented before it is read, so the first failure gives 1.
            // Re-queues therefore happen at counts 1 and 2 and stop at 3.
            pictureTransferableDAO.incrementRetry(imageId);
            pictureTransferableDAO.updateState(imageId, TransferState.FAILED);
            if (pictureTransferableDAO.getRetryCount(imageId) < 3) {
                //upload again
                Map<String, Integer> idMap = new HashMap<>();
                PicDAO picDAO = DataManager.getPicDAO(context);
                PictureTransferable pictureTransferable = pictureTransferableDAO.getById(imageId);
                // The md5 is found through the media's file path, because it is the key
                // StartUploadCallback uses to match the server response to this record.
                String md5 = picDAO.getHashForPath(picDAO.getFilePathForMediaId(pictureTransferable.getMediaId())); //TODO: add md5 field to PictureTransferable
                idMap.put(md5, pictureTransferable.getId());
                DisplayableMedia displayableMedia = DataManager.getMediaDAO(context).getMediaByMediaId(String.valueOf(pictureTransferable.getMediaId()));
                // A one-image batch whose Image takes the md5 for its first two arguments and the
                // media's date for the third.
                StartUploadRequest request = new StartUploadRequest(Arrays.asList(new Image(md5, md5, displayableMedia.getDate())), idMap);
                // High priority, and the job respects the user's Wi-Fi setting.
                ApiJob job = new ApiJob.Builder<>(context, request, StaticCallbacksManager.START_UPLOAD_CALLBACK).priority(Priority.HIGH).checksWifiSetting(true).build();
                MyJobManager.getInstance().getApiJobManager(context).addJobInBackground(job);
            }
        }
        // Runs for every failure, including ones where retry is false or the limit has been
        // reached, so progress always refreshes.
        sendUpdateEvent(context);
    }

    @Override
    public void onImageUploaded(Context context, int id) {
        PictureTransferableDAO pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);
        // The record is marked UPLOADED before the finish request is queued, so it is no longer
        // FAILED while that request is pending.
        pictureTransferableDAO.updateState(id, TransferState.UPLOADED);
        PictureTransferable pictureTransferable = pictureTransferableDAO.getById(id);

        DisplayableMedia displayableMedia = DataManager.getMediaDAO(context).getMediaByMediaId(String.valueOf(pictureTransferable.getMediaId()));

        File file = new File(displayableMedia.getDisplayableUri());
        File parentFile = file.getParentFile();
        // Only the immediate parent directory's name is sent as the folder, so the displayable
        // path must have a parent.
        List<String> folders = Arrays.asList(parentFile.getName());
        FinishNewUploadData finishNewUploadData = new FinishNewUploadData();
        PicDAO picDAO = DataManager.getPicDAO(context);
        // The album size sent is the total row count from the pic DAO, not the size of this batch.
        finishNewUploadData.setAlbumSize(picDAO.count());
        List<FinishNewUploadData.Image> imageList = new ArrayList<>();
        FinishNewUploadData.Image image = new FinishNewUploadData.Image();
        // Uses the server id that StartUploadCallback stored on this record.
        image.setId(pictureTransferable.getServerId());
        image.setFolders(folders);
        imageList.add(image);
        finishNewUploadData.setImageList(imageList);
        FinishUploadRequest request = new FinishUploadRequest(finishNewUploadData, id);
        // This job has the highest priority used in this file and retries with a two-second
        // backoff.
        ApiJob job = new ApiJob.Builder<>(context, request, StaticCallbacksManager.FINISH_UPLOAD_CALLBACK).priority(Priority.VERY_HIGH).retryPolicy(RetryPolicies.TWO_SECONDS_BACKOFF).build();
        MyJobManager.getInstance().getApiJobManager(context).addJobInBackground(job);
    }

    private void sendUpdateEvent(Context context) {
        UploadManager uploadManager = UploadManager.getInstance();
        if (uploadManager.getTotalUploadedImages() == uploadManager.getTotalImagesAmount()) {
            // apply() saves the preference asynchronously; otherwise this matches
            // StartUploadCallback's update step, comparing totals before they are refreshed.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constants.PREF_DONE_INITIAL_UPLOAD, true).apply();
        }
        int totalUploadedCount = DataManager.getPictureTransferableDAO(context).countByState(TransferState.FINISHED);
        UploadManager.getInstance().setTotalUploadedImages(totalUploadedCount);
        EventBus.getDefault().postSticky(new ProgressHandler.InvalidateProgressEvent());
    }
}
