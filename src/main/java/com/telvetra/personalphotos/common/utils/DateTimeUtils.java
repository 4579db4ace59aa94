/*
 * Turns EXIF date text of the form yyyy:MM:dd HH:mm:ss into epoch milliseconds, and formats the
 * current time and epoch zero in UTC with the same pattern. A parsed date counts only when it
 * falls after DATE_2000; otherwise the result is Long.MIN_VALUE. In that case
 * getImageTimestampFromPath falls back to the file's last-modified time.
 */
package com.telvetra.personalphotos.common.utils;

import android.media.ExifInterface;

import com.telvetra.personalphotos.common.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    private static final String TAG = DateTimeUtils.class.getSimpleName();

    /**
     * Shared instance; the two UTC methods set its zone to UTC before formatting, while the
     * parsers build their own instances in the device zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    public static final Date DATE_2000 = new Date(946677600000L);

    public static String getCurrentTimeUTC() {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DATE_FORMAT.format(new Date());
    }

    public static long getImageTimestampFromPath(String filePath) {

        // Long.MIN_VALUE marks that no usable EXIF date has been found yet.
        long timeStampFromExif = Long.MIN_VALUE;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
            String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);

            if (datetime != null) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                    Date date = format.parse(datetime);
                    // Dates at or before DATE_2000 are ignored, so the file time is used instead.
                    if (date.after(DATE_2000)) {
                        timeStampFromExif = date.getTime();
                    }

                } catch (ParseException e) {
                    Logger.e(TAG, "==>Date Parsing Parse error ", e);
                }
            }

        } catch (IOException e) {
            Logger.e(TAG, "Exif error " + e);
        }

        if (timeStampFromExif == Long.MIN_VALUE) {
            // Reached on a missing, unparsable or too-early EXIF date and on read errors; a
            // missing file gives 0.
            timeStampFromExif = new File(filePath).lastModified();
        }

        return timeStampFromExif;
    }

    public static String getZeroTime() {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Always "1970:01:01 00:00:00", the epoch in UTC.
        return DATE_FORMAT.format(new Date(0));
    }

    public static long getTimeStampFromFacebookTime(String dateTaken) {
        return 0;
    }


    /**
     * Returns Long.MIN_VALUE for null, unparseable or too-early input. It parses in the device
     * default zone, like getImageTimestampFromPath.
     */
    public static long getTimeStampFromExif(String exifDateTake) {

        long timeStampFromExif = Long.MIN_VALUE;

        if (exifDateTake != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                Date date = format.parse(exifDateTake);
                // A value equal to DATE_2000 is also rejected, because after is strict.
                if (date.after(DATE_2000)) {
                    timeStampFromExif = date.getTime();
                }

            } catch (ParseException e) {
                Logger.e(TAG, "==>Date Parsing Parse error ", e);
            }
        }
        return timeStampFromExif;
    }



}
