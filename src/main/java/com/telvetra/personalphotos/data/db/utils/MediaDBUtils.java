/*
 * Reads EXIF orientation and date/time from an image file, works out a creation timestamp that
 * falls back to the file's last-modified time, and classifies a file path into a MediaSource by
 * substring matching. ExifData is a mutable holder for the two EXIF values.
 */
package com.telvetra.personalphotos.data.db.utils;

import android.media.ExifInterface;

import com.telvetra.personalphotos.common.utils.DateTimeUtils;
import com.telvetra.personalphotos.data.db.enums.MediaSource;

import java.io.File;
import java.io.IOException;

public class MediaDBUtils {

    /**
     * ExifInterface throws IOException when the file cannot be read. A missing orientation tag
     * gives ORIENTATION_NORMAL, and a missing date tag leaves dateTime null.
     */
    public static ExifData getExifData(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        return new ExifData(orientation, dateTime);
    }

    public static long getOriginalCreationDate(File file) {
        // Long.MIN_VALUE serves as the "no date found" marker. Both an I/O failure and a MIN_VALUE
        // returned by DateTimeUtils lead to file.lastModified(), which is 0 for a file that does
        // not exist.
        long timestamp;
        try {
            ExifData data = getExifData(file.getPath());
            timestamp = DateTimeUtils.getTimeStampFromExif(data.getDateTime());
        } catch (IOException e) {
            e.printStackTrace();
            timestamp = Long.MIN_VALUE;
        }
        if (timestamp == Long.MIN_VALUE) {
            timestamp = file.lastModified();
        }
        return timestamp;
    }

    /**
     * The first constant, in declaration order, whose lowercased name occurs in the lowercased
     * path wins. When none match, a path containing "dcim" is treated as CAMERA, so
     * "/sdcard/DCIM/100/IMG_1.jpg" gives CAMERA unless another constant's name appears in it. A
     * null path throws NullPointerException.
     */
    public static MediaSource getSource(String filePath) {
        MediaSource source = MediaSource.UNKNOWN;
        String filePathLowerCase = filePath.toLowerCase();
        for (MediaSource value : MediaSource.values()) {
            if (filePathLowerCase.contains(value.name().toLowerCase())) {
                source = value;
                break;
            }
        }
        if (source == MediaSource.UNKNOWN && filePathLowerCase.contains("dcim")) {
            source = MediaSource.CAMERA;
        }
        return source;
    }

    public static class ExifData {
        private int orientation;
        private String dateTime;

        public ExifData(int orientation, String dateTime) {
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
