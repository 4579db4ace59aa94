/*
 * Adapts the Google Play services vision face detector to FaceDetector. It decodes the bytes into
 * a Bitmap, runs detection on a Frame built from it, and converts each face's position and size
 * into fractions of the bitmap's width and height. release frees the vision detector and drops the
 * reference.
 */
package com.telvetra.personalphotos.facedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;

class GoogleFaceDetector implements FaceDetector {

    private final static String TAG = GoogleFaceDetector.class.getSimpleName();
    private com.google.android.gms.vision.face.FaceDetector faceDetector;

    public GoogleFaceDetector(Context context) {
        // Uses the vision builder's default options.
        faceDetector = new com.google.android.gms.vision.face.FaceDetector.Builder(context).build();
    }

    @Override
    public RectF[] getFaces(byte[] imageBytes) {

        // Undecodable bytes make decodeByteArray return null, so the next line throws
        // NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.v(TAG, "detect : " + width + " x " + height);
        // A detector that is not operational causes a RuntimeException here, after the bitmap has
        // already been decoded.
        if (!isOperational()) {
            throw new RuntimeException("FaceDetector initialization error");
        }

        com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Face> faces = faceDetector.detect(frame);
        RectF[] rectFaces = new RectF[faces.size()];

        // Example with an 800x600 bitmap: a face at (200, 150) measuring 100x120 becomes (0.25,
        // 0.25, 0.375, 0.45). Nothing here clamps the fractions to the 0 to 1 range.
        for (int i = 0; i < faces.size(); ++i) {
            Face face = faces.valueAt(i);
            float googleFaceLeft = face.getPosition().x;
            float googleFaceTop = face.getPosition().y;
            float googleFaceRight = googleFaceLeft + face.getWidth();
            float googleFaceBottom = googleFaceTop + face.getHeight();
            float faceBoundLeft = googleFaceLeft / width;
            float faceBoundTop = googleFaceTop / height;
            float faceBoundRight = googleFaceRight / width;
            float faceBoundBottom = googleFaceBottom / height;

            rectFaces[i] = new RectF(faceBoundLeft, faceBoundTop, faceBoundRight, faceBoundBottom);
        }
        return rectFaces;
    }

    @Override
    public boolean isOperational() {
        return faceDetector.isOperational();
    }

    @Override
    public void release() {
        // A second call finds the field null and does nothing.
        if (faceDetector != null) {
            faceDetector.release();
            faceDetector = null;
        }
    }

}
