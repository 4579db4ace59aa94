/*
 * Builds in-memory lists of device photos and videos from MediaStore queries, reads EXIF
 * orientation, date and GPS values, picks the full-size URI for local or network media, and
 * produces face cover images. getPhoneImagePaths and getVideosFromPhone each query both the
 * internal and external content URIs. They feed both cursors to a shared helper that appends to
 * one list and closes the cursor. prepareCoverImage serves a cached cover file from app storage
 * when it exists. Otherwise it crops the face region from the source photo, caches it under the
 * same name and returns the JPEG bytes.
 */
package com.telvetra.personalphotos.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;
import com.telvetra.personalphotos.ui.activities.onboarding.OnBoardingManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class MediaUtils {

    /**
     * Column order matters: processVideoCursor reads path, duration and date by index 0, 1 and 2.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.DATE_TAKEN};

    /**
     * processPictureCursor reads these by index: path at 0, date at 1, width at 2, height at 3.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    /**
     * Appends to the given list rather than replacing it, ignores a null cursor and closes any
     * non-null cursor, even one with no rows.
     */
    public static void processPictureCursor(Cursor cursor, List<Picture> images) {
        SimpleDateFormat httpDateFormatFactoryThreadLocal = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                // Paths under /system/ are skipped; continue in a do-while still evaluates
                // moveToNext, so the loop advances.
                if (path.contains("/system/")) {
                    continue;
                }

                long image_date = cursor.getLong(1);
                Picture picture = new Picture();
                picture.setDisplayableUri(path);

                int w = cursor.getInt(2);
                int h = cursor.getInt(3);
                picture.setWidth(w);
                picture.setHeight(h);
                picture.setDate(image_date);

                images.add(picture);

                } while (cursor.moveToNext());
            }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same contract as the picture helper: it appends, tolerates a null cursor and closes any
     * non-null one.
     */
    private static void processVideoCursor(Cursor cursor, List<Video> videos) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                long length = cursor.getLong(1);
                long date = cursor.getLong(2);

                Video video = new Video();
                video.setDisplayableUri(path);
                video.setVideoLength(length);
                video.setDate(date);

                videos.add(video);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static ExifData getExifData(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        // A missing orientation tag defaults to ORIENTATION_NORMAL; the date is the raw EXIF
        // string in colon-separated form, or null when the tag is absent.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
        return new ExifData(orientation, date);
    }

    /**
     * Network media from the Drive source get a Drive download URL with the stored account token
     * appended, or an empty token if none is saved; such media must be Picture instances for the
     * cast. All other media return their displayable URI.
     */
    public static String getFullSizeUriForMedia(Context context,
                                                DisplayableMedia displayableMedia) {
        String uri;
        if (displayableMedia.getMediaLocation() == MediaLocation.NETWORK) {
            switch (displayableMedia.getMediaSource()) {
                case GOOGLE_DRIVE:
                    uri = "https://www.googleapis.com/drive/v3/files/" +
                            ((Picture) displayableMedia).getExternalId() +
                            "?alt=media&access_token=" +
                            PreferenceManager.getDefaultSharedPreferences(context).getString("pref_google_account_token", "");
                    break;
                default:
                    uri = displayableMedia.getDisplayableUri();
                    break;
            }
        } else {
            uri = displayableMedia.getDisplayableUri();
        }

        return uri;
    }

    /**
     * Returns latitude then longitude; when the file has no GPS data, getLatLong leaves the array
     * at zeros, and its boolean result is not passed on.
     */
    public static float[] getLatLngFromExif(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        float[] latlong = new float[2];
        exif.getLatLong(latlong);

        return latlong;
    }

    /**
     * Internal pictures are appended before external ones.
     */
    public static List<Picture> getPhoneImagePaths(Context context) {
        long currentTime = System.currentTimeMillis();
        List<Picture> pictures = new ArrayList<>();
        Cursor cursorExternalPics =
                context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION, null, null, null);

        Cursor cursorInternalPics =
                context.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION, null, null, null);

        processPictureCursor(cursorInternalPics, pictures);
        processPictureCursor(cursorExternalPics, pictures);

        Logger.d("MediaFlow", "Time to retrieve photos from phone: " + (System.currentTimeMillis() - currentTime));

        if (pictures.size() == 0) {
            // No pictures at all turns onboarding off; commit writes the preference synchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_onboarding", false).commit();
        }

        // Fewer than 20 pictures caps onboarding images at the actual count, so 7 photos give a
        // maximum of 7; 20 or more leaves that setting unchanged.
        if (pictures.size() < 20) {
            OnBoardingManager.getInstance().setMaxOnboardingImages(pictures.size());
        }
        return pictures;
    }

    public static List<Video> getVideosFromPhone(Context context) {
        List<Video> allVideos = new ArrayList<>();
        Cursor cursorExternalVideos =
                context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION, null, null, null);

        Cursor cursorInternalVideos =
                context.getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION, null, null, null);

        // Unlike photos, external videos come first, then internal ones, and no /system/ paths are
        // filtered out.
        processVideoCursor(cursorExternalVideos, allVideos);
        processVideoCursor(cursorInternalVideos, allVideos);
        return allVideos;
    }

    /**
     * Checks only for a private app file named by the id; it does not consult face data.
     */
    public static boolean isCoverImageExists(Context context, String coverPhotoId) {
        if(coverPhotoId == null) return false;
        File file = context.getFileStreamPath(coverPhotoId);
        return file.exists();
    }

    /**
     * Returns an empty buffer when there is no cached file and no face path, or when reading or
     * decoding fails; IOExceptions are printed, not thrown.
     */
    public static ByteArrayOutputStream prepareCoverImage(Context context, String coverPhotoId) {
        File file = context.getFileStreamPath(coverPhotoId);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (file != null && file.exists()) {
            try {
                IOUtils.copy(context.openFileInput(coverPhotoId), buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // An empty location, meaning no face or no file path for its media, skips cropping.
            String location = "";
            Face face = DataManager.getFacesDAO(context).getByFId(coverPhotoId);
            if(face != null){
                location =  DataManager.getPicDAO(context).getFilePathForMediaId(face.getMediaId());
            }

            if(!TextUtils.isEmpty(location)){
                try {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(location, false);
                    // Face x, y, width and height become a left, top, right, bottom rect: x=10,
                    // y=20 with size 100x50 gives (10, 20, 110, 70).
                    Rect rect = new Rect(face.getX(), face.getY(), face.getX()+face.getWidth(),face.getY() + face.getHeight());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap result = decoder.decodeRegion(rect, options);
                    // The crop is compressed twice at quality 100, once into the private file that
                    // isCoverImageExists checks and once into the returned buffer.
                    result.compress(Bitmap.CompressFormat.JPEG,100,context.openFileOutput(coverPhotoId,Context.MODE_PRIVATE));
                    result.compress(Bitmap.CompressFormat.JPEG,100,buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
        return buffer;
    }

    /**
     * Holds the EXIF orientation code and raw date string produced by getExifData.
     */
    public static class ExifData{
        private int orientation;
        private String dateTime;

        public ExifData(int orientation, String dateTime){
            this.orientation = orientation;
            this.dateTime = dateTime;
        }

        public String getDateTime() {
            return dateTime;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }
}
