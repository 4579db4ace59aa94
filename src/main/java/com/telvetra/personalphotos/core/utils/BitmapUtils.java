/*
 * Decodes image files into downsampled, optionally rotated bitmaps and copies EXIF metadata onto
 * encoded JPEG bytes. getScaledRotatedBitmap turns an EXIF orientation into a rotation matrix and
 * then decodes through decodeBitmapBilinear and decodeSampledBitmapFromPath. That decode reads the
 * bounds first and then decodes with a power-of-two inSampleSize from calculateInSampleSize.
 * getFilePathFromUri resolves a content URI to a file path through the MediaStore.
 */
package com.telvetra.personalphotos.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.AppUtils;
import com.telvetra.personalphotos.common.utils.DeploymentMode;
import com.telvetra.personalphotos.service.v3.model.EngineParams;

import java.io.ByteArrayOutputStream;

import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public class BitmapUtils {

    // ################### //
    // ##### PRIVATE ##### //
    // ################### //

    private static final String TAG = "BitmapUtils";

    /**
     * Returns 1 if the image already fits, otherwise doubles the factor while both halved
     * dimensions stay above the request. Example: 4000x3000 with a 256x256 request gives halves
     * 2000x1500; at factor 4, 1500/4=375 is still above 256, at 8 it is 187, so the result is 8
     * and the decode is 500x375.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.

            if (AppUtils.getDeploymentMode() == DeploymentMode.DEV) {
                // DEV builds also accept equality, so they can land one step higher: for 1024x1024
                // with a 256 request, DEV gives 4 (512/2=256 passes) while other modes give 2.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            } else {
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

        }

        return inSampleSize;
    }

    private static Bitmap decodeBitmapBilinear(String path, int hsize) {
        // A smallest side of zero falls back to a 256-pixel target.
        if (hsize == 0) {
            hsize = 256;
        }
        // The same value serves as both required width and height, so the target is a square
        // bound.
        int step = hsize;

        return decodeSampledBitmapFromPath(path, step, step);
    }

    /**
     * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight without
     * allocating pixels; the second decodes at the computed sample size.
     */
    private static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // ARGB_8888 uses four bytes per pixel and keeps full alpha.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap thumbImage = null;

        // Exceptions are logged and give null; BitmapFactory also returns null for undecodable
        // files, so callers must check the result.
        try {
            thumbImage = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Logger.e(TAG,"method = decodeSampledBitmapFromPath() file = " + path, e);
        }

        return thumbImage;
    }

    // #################### //
    // ##### PUBLIC ##### //
    // ################### //

    public static void getExifBitmap(JpegImageMetadata metadata, byte[] noExif, ByteArrayOutputStream baos) throws Exception {
        // The stream is reset before writing, so anything it held earlier is discarded.
        if (baos == null) {
            throw new IllegalArgumentException("baos must not be null!");
        }
        if (noExif == null || noExif.length == 0) {
            throw new IllegalArgumentException("noExif must be a valid byte array representing a bitmap");
        }
        baos.reset();

        TiffOutputSet outputSet = null;

        // With null metadata nothing is written, and baos stays empty after the reset.
        if (metadata != null) {
            final TiffImageMetadata exif = metadata.getExif();

            if (null != exif) {
                // Starts from the existing EXIF fields so they carry over; a fresh empty set is
                // used when the source has none.
                outputSet = exif.getOutputSet();
            }
            if (null == outputSet) {
                outputSet = new TiffOutputSet();
            }

            // make sure the output set has an EXIF directory
            outputSet.getOrCreateExifDirectory();

            // The lossless rewrite replaces the EXIF segment of noExif without re-encoding its
            // image data.
            new ExifRewriter().updateExifMetadataLossless(noExif, baos, outputSet);
        }

    }

    /**
     * Uses the MediaStore DATA column when the resolver returns a cursor with a row and that
     * column, otherwise the URI's own path.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // The query passes no projection or selection; the cursor, when one is returned, is closed
        // before the method returns.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String res;
        if (cursor == null) {
            res = uri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : uri.getPath();
        }
        if (cursor != null) {
            cursor.close();
        }

        return res;
    }

    /**
     * Orientation codes other than normal, 90, 180 and 270, such as the flipped ones, leave the
     * matrix null, so the bitmap comes back unrotated.
     */
    public static Bitmap getScaledRotatedBitmap(String location, int orientation, EngineParams params) {
        Bitmap bitmap = null;
        Matrix matrix = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                // do nothing
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix = new Matrix();
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270);
                break;
        }

        // Both branches decode the same way; the bilinear flag only takes effect as the filter
        // setting of the rotation below.
        if (params.isBilinear()) {
            bitmap = decodeBitmapBilinear(location, params.getSmallestSide());
        } else {
            bitmap = decodeBitmapBilinear(location, params.getSmallestSide());
        }

        // Rotation makes a new bitmap and the decoded source is recycled right after, so only the
        // rotated copy stays usable. A 90 or 270 degree turn swaps width and height.
        if (matrix != null && bitmap != null) {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                                 matrix, params.isBilinear());
            bitmap.recycle();
            bitmap = rotated;
        }

        return bitmap;
    }

}
