package com.telvetra.personalphotos.facedetector.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * Grows srcRect by face_padding of its size on each side, e.g. 100x100 at (50,50) with 0.2
     * gives 140x140 at (30,30).
     */
    public static void addPadding(RectF srcRect, RectF dstRect, float face_padding) {
        float desiredLeft = srcRect.left - (srcRect.width() * face_padding);
        float desiredTop = srcRect.top - (srcRect.height() * face_padding);
        // Width is the padded width plus the shift to the new left edge, so the right edge also
        // moves out by the padding.
        float desiredWidth = srcRect.width() * (1 + face_padding) + srcRect.left - desiredLeft;
        float desiredHeight = srcRect.height() * (1 + face_padding) + srcRect.top - desiredTop;
        dstRect.left = desiredLeft;
        dstRect.top = desiredTop;
        dstRect.right = desiredLeft + desiredWidth;
        dstRect.bottom = desiredTop + desiredHeight;

    }

    /**
     * Returns a power of two so the decoded image's halved sides fit within size, e.g. 4000x3000
     * with size 1000 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int size) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within size on both sides are not subsampled.
        if (height > size || width > size) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both halved dimensions fit within the requested size.
            while ((halfHeight / inSampleSize) > size
                    || (halfWidth / inSampleSize) > size) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Widens or narrows source, given in fractions of a desiredWidth x desiredHeight image, around
     * its centre so that it is square in pixels; desiredHeight must be nonzero.
     */
    public static void makeFaceSquare(RectF source, RectF dest, int desiredWidth, int desiredHeight) {


        float desiredRatio = (float) desiredWidth / desiredHeight;

        float deltaSize;

        float faceWidth = source.width();
        float faceHeight = source.height();

        // Half the difference between the face width and the width that is square in pixels, in
        // fractions of the desired width and height; it is negative when the face is too narrow.
        deltaSize = (faceWidth - (faceHeight / desiredRatio)) / 2;

        // Too wide: the height grows by deltaSize * desiredRatio on top and bottom.
        if (source.width() > source.height() / desiredRatio) {
            dest.top = source.top - deltaSize * desiredRatio;
            dest.bottom = source.bottom + deltaSize * desiredRatio;
            dest.left = source.left;
            dest.right = source.right;
        } else {
            // A negative deltaSize here moves the left and right edges outward.
            dest.left = source.left + deltaSize;
            dest.right = source.right - deltaSize;
            dest.top = source.top;
            dest.bottom = source.bottom;
        }


    }

    /**
     * Returns JPEG bytes whose longer side is exactly 1000 pixels, so smaller images are scaled
     * up.
     */
    public static byte[] scaleImage(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        final int desiredDimension = 1000;

        boolean shouldSubSample = options.outWidth > desiredDimension || options.outHeight > desiredDimension;

        if (shouldSubSample) {
            // Subsampling during decode saves memory before the exact scale step.
            options.inSampleSize = calculateInSampleSize(options, desiredDimension);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap subSampledBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // The longer side becomes 1000 and the shorter one keeps the ratio, e.g. 2000x1500
        // subsampled to 1000x750 stays 1000x750.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(subSampledBitmap,
                subSampledBitmap.getWidth() > subSampledBitmap.getHeight() ? desiredDimension : (subSampledBitmap.getWidth() * desiredDimension) / subSampledBitmap.getHeight(),
                subSampledBitmap.getHeight() > subSampledBitmap.getWidth() ? desiredDimension : (subSampledBitmap.getHeight() * desiredDimension) / subSampledBitmap.getWidth(), false);

        // The subsampled bitmap is no longer needed once the scaled copy exists.
        subSampledBitmap.recycle();

        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] result = byteArrayOutputStream.toByteArray();
        scaledBitmap.recycle();

        return result;
    }
}
