/*
 * Derives a short content hash for an image. getHash decodes the file at reduced size, getBitmap
 * re-encodes the pixels as JPEG at quality 100, and doMD5 digests those bytes into a
 * nine-character hex string. The hash is taken over the decoded pixels as re-encoded, not over the
 * raw file bytes. Files the decoder cannot read give null.
 */
package com.telvetra.personalphotos.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvetra.personalphotos.common.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static String TAG = HashUtils.class.getSimpleName();

    private static int calculateInSampleSize(int width, int height, int sqareWidth, int sqareHeight) {

        final int factor = 2;
        int resolutionScaleFactor = 1;
        final int reqHeight = sqareHeight;
        final int reqWidth = sqareWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the GPU, so we
            // should sample the file.
            final float totalPixels = width * height;

            // How many pixels can the GPU render?
            final float reqPixels = reqWidth * reqHeight * factor * resolutionScaleFactor;

            while ((totalPixels / (inSampleSize * inSampleSize)) > reqPixels) {
                inSampleSize++;
            }
        }

        Logger.d("Flow", "in sample size" + inSampleSize);
        return inSampleSize;
    }

    public static String doMD5(byte[] key) {
        try {
            System.currentTimeMillis();
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key);
            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // OR-ing with 0x100 makes every byte print as three hex digits, and dropping the
                // first keeps a two-digit form with its leading zero: byte 0x0a gives "10a", then
                // "0a".
                String hex = Integer.toHexString(0x100 | (bytes[i] & 0xff));
                hash.append(hex.substring(1, 3));
            }
            // An MD5 digest is 16 bytes, or 32 hex characters, so this always returns the first
            // nine.
            if (hash.length() > 10) {
                return hash.substring(0, 9);
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so callers need not handle it.
            throw new IllegalStateException("Could not perform MD5 on hash");
        }
    }

    /**
     * Returns null when the file cannot be decoded; otherwise returns the JPEG bytes at quality
     * 100.
     */
    private static byte[] getBitmap(String imagePath, BitmapFactory.Options options) {


        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Frees the pixel memory right after encoding, since only the byte array is kept.
        bitmap.recycle();
        return baos.toByteArray();
    }

    public static String getHash(String path, int bitmapSamplingPrecentage) {
        File file = new File(path);
        long start = System.currentTimeMillis();

        if (path == null) {
            throw new IllegalArgumentException("Bitmap file cannot be null");
        }
        if (bitmapSamplingPrecentage < 0) {
            throw new IllegalArgumentException("sample % should be >0 and <100");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;

        // The decoder rounds a sample size down to a power of two, so 7 decodes at a quarter of
        // the width and height, e.g. 4000x3000 becomes 1000x750, keeping memory and hashing time
        // low.
        options.inSampleSize = 7;
        byte[] bitmap = getBitmap(path, options);
        if (bitmap == null) {
            Logger.d(TAG, "Could not decode " + file.getName());
            // Undecodable files get a null hash, logged by name.
            return null;
        }

        String hash = HashUtils.doMD5(bitmap);

        // The elapsed time covers decoding, encoding and digest, logged in milliseconds.
        long timeSpent = System.currentTimeMillis() - start;
        Logger.d(TAG, "Hashed " + file.getName() + " in (MS):" + timeSpent);
        return hash;

    }


}
