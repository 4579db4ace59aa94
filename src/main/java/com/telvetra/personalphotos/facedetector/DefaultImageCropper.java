/*
 * Turns face rectangles, given as fractions of the image size, into Face objects that hold a JPEG
 * crop and a pixel rectangle in the original image. For each rectangle it picks a source: the
 * original image when the face spans less than maxFaceSize on both axes of the scaled image, the
 * scaled image otherwise. It decodes only that region and draws it onto a blank bitmap, offset to
 * allow for parts of the box that lie outside the image. It then scales the result to a square no
 * larger than maxFaceSize and compresses it. A rectangle whose decoding throws IOException is
 * skipped, so the output can be shorter than the input.
 */
package com.telvetra.personalphotos.facedetector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvetra.personalphotos.facedetector.model.Face;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DefaultImageCropper implements ImageCropper {

    /**
     * Largest side, in pixels, of an output crop; it is also the threshold that chooses the source
     * image.
     */
    private int maxFaceSize;

    DefaultImageCropper(int maxFaceSize) {
        super();
        this.maxFaceSize = maxFaceSize;
    }

    /**
     * Converts fractions to pixels of the original image, clamping left and top at 0 and right and
     * bottom at the image edge. Example with a 1000x800 image: (-0.02, 0.1, 0.3, 1.05) becomes (0,
     * 80, 300, 800).
     */
    private Face prepareFace(RectF rectangle, int bitmapWidth, int bitmapHeight, byte[] croppedBitmap) {

        Face face = new Face();
        face.setCroppedFace(croppedBitmap);
        Rect actualRect = new Rect();
        actualRect.set(rectangle.left * bitmapWidth < 0 ? 0 : Math.round(rectangle.left * bitmapWidth),
                rectangle.top * bitmapHeight < 0 ? 0 : Math.round(rectangle.top * bitmapHeight),
                rectangle.right > 1 ? Math.round(bitmapWidth) : Math.round(rectangle.right * bitmapWidth),
                rectangle.bottom > 1 ? Math.round(bitmapHeight) : Math.round(rectangle.bottom * bitmapHeight));

        face.setFaceRect(actualRect);
        return face;
    }

    @Override
    public List<Face> cropFaces(byte[] originalImage, byte[] scaledImage, List<RectF> rectList) {

        List<Face> croppedFaces = new ArrayList<>();

        // Both decodes read only the dimensions, which are needed for the source choice and for
        // pixel conversion.
        BitmapFactory.Options bmpFactoryOptionsScaled = new BitmapFactory.Options();
        bmpFactoryOptionsScaled.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(scaledImage, 0, scaledImage.length, bmpFactoryOptionsScaled);

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(originalImage, 0, originalImage.length, bmpFactoryOptions);

        for (int i = 0; i < rectList.size(); i++) {
            RectF rectangle = rectList.get(i);
            byte[] imageToCrop;

            int bitmapWidth;
            int bitmapHeight;
            // small faces in the scaled image are cropped from the original instead
            if (bmpFactoryOptionsScaled.outWidth * rectangle.width() < maxFaceSize &&
                    bmpFactoryOptionsScaled.outHeight * rectangle.height() < maxFaceSize) {
                // Example with a 500 px wide scaled image and maxFaceSize 256: a width fraction of
                // 0.3 gives 150 px, so the face is cut from the original if its height is also
                // under 256. A fraction of 0.6 gives 300 px, so the scaled image is used.
                imageToCrop = originalImage;
                bitmapWidth = bmpFactoryOptions.outWidth;
                bitmapHeight = bmpFactoryOptions.outHeight;
            } else {
                imageToCrop = scaledImage;
                bitmapWidth = bmpFactoryOptionsScaled.outWidth;
                bitmapHeight = bmpFactoryOptionsScaled.outHeight;
            }

            // The offset is negative when the box starts outside the image; width and height are
            // taken as absolute values.
            int faceX = Math.round(rectangle.left * bitmapWidth);
            int faceY = Math.round(rectangle.top * bitmapHeight);
            int faceWidth = Math.abs(Math.round(rectangle.width() * bitmapWidth));
            int faceHeight = Math.abs(Math.round(rectangle.height() * bitmapHeight));
            // The canvas covers the whole face box, so any part outside the image keeps the new
            // bitmap's initial pixels.
            Bitmap bitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.RGB_565);
            // Clips the decode region to the image. Example: faceX -20, faceWidth 200 and
            // bitmapWidth 1000 give the region x 0 to 180, which is drawn at x 20.
            int cropX = faceX < 0 ? 0 : faceX;
            int cropY = faceY < 0 ? 0 : faceY;
            int bottomRightX = Math.min(faceX + faceWidth, bitmapWidth);
            int bottomRightY = Math.min(faceY + faceHeight, bitmapHeight);
            BitmapRegionDecoder decoder = null;
            try {
                Rect rect = new Rect(cropX, cropY, bottomRightX, bottomRightY);
                decoder = BitmapRegionDecoder.newInstance(imageToCrop, 0, imageToCrop.length, false);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap portionOfTheImage = decoder.decodeRegion(rect, options);
                Canvas canvas = new Canvas(bitmap);
                // Shifts the decoded part right or down by the amount the box overhangs the left
                // or top edge.
                canvas.drawBitmap(portionOfTheImage, faceX < 0 ? (- faceX) : 0, faceY < 0 ? (- faceY) : 0, new Paint());
                portionOfTheImage.recycle();

                // The side is the smaller of maxFaceSize and the crop width, and the height is
                // forced to the same value. Example: a 180 px wide crop becomes 180x180, and a 400
                // px one becomes 256x256 with the default size.
                int size = Math.min(maxFaceSize, bitmap.getWidth());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                bitmap.recycle();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at quality 93.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 93, bos);
                // Always measured against the original image's size; the fractions make this work
                // even when the crop came from the scaled image.
                Face face = prepareFace(rectangle, bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, bos.toByteArray());
                croppedFaces.add(face);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The decoder is recycled on success and on failure alike.
                if (decoder != null)
                    decoder.recycle();
            }
        }

        return croppedFaces;
    }
}
