/*
 * Finds faces in an encoded image. It scales the image, asks a FaceDetector for face rectangles,
 * pads and squares each one within the scaled image's bounds, then hands the rectangles with both
 * images to an ImageCropper, which returns Face objects. setFaceDetectorSettings must be called
 * before detect, because it supplies the padding and creates the cropper. release drops the
 * underlying detector.
 */
package com.telvetra.personalphotos.facedetector;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.telvetra.personalphotos.facedetector.model.Face;
import com.telvetra.personalphotos.facedetector.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ACFDetector {

    private FaceDetector faceDetector;
    private FaceDetectorSettings faceDetectorSettings;
    private ImageCropper imageCropper;

    public ACFDetector(final Context context) {
        // Passes the application context, so the detector does not hold on to the caller's
        // context.
        faceDetector = new GoogleFaceDetector(context.getApplicationContext());
    }

    public List<Face> detect(byte[] image) {

        byte[] scaledImage = ImageUtils.scaleImage(image);
        RectF[] rectFaces = faceDetector.getFaces(scaledImage);

        // inJustDecodeBounds fills only outWidth and outHeight, without allocating pixels.
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(scaledImage, 0, scaledImage.length, bmpFactoryOptions);
        int bitmapWidth = bmpFactoryOptions.outWidth;
        int bitmapHeight = bmpFactoryOptions.outHeight;

        List<RectF> res = new ArrayList<>();
        for (int i = 0; i < rectFaces.length; i++) {

            RectF paddedFaceRectangle = new RectF();
            ImageUtils.addPadding(rectFaces[i], paddedFaceRectangle, faceDetectorSettings.getPadding());

            RectF croppedRectangle = new RectF();
            // Squaring is done against the scaled image's pixel size, the same image the
            // rectangles were found in.
            ImageUtils.makeFaceSquare(paddedFaceRectangle, croppedRectangle, bitmapWidth, bitmapHeight);
            res.add(croppedRectangle);
        }
        // The original bytes go along so the cropper can cut small faces from the full-resolution
        // image.
        return imageCropper.cropFaces(image, scaledImage, res);
    }

    public FaceDetector getFaceDetector() {
        return faceDetector;
    }

    public boolean isOperational() {
        return faceDetector.isOperational();
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public void release() {
        if (faceDetector != null) {
            faceDetector.release();
            faceDetector = null;
        }
    }

    public void setFaceDetectorSettings(FaceDetectorSettings faceDetectorSettings) {
        this.faceDetectorSettings = faceDetectorSettings;
        this.imageCropper = new DefaultImageCropper(faceDetectorSettings.getFaceSize());
    }

}
