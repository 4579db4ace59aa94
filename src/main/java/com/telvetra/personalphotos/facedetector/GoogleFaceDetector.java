package com.telvetra.personalphotos.facedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.a.a_2;
import com.google.android.gms.vision.a.b_2;

class GoogleFaceDetector implements FaceDetector {

    private final static String TAG = GoogleFaceDetector.class.getSimpleName();
    private b_2 faceDetector;

    public GoogleFaceDetector(Context context) {
        faceDetector = new b_2.a_2(context).a();
    }

    @Override
    public RectF[] getFaces(byte[] imageBytes) {

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.v(TAG, "detect : " + width + " x " + height);
        // Checked after decoding, so a non-operational detector still pays the decode cost.
        if (!isOperational()) {
            throw new RuntimeException("FaceDetector initialization error");
        }

        com.google.android.gms.vision.b_2 frame = new com.google.android.gms.vision.b_2.a_2().a(bitmap).a();
        SparseArray<a_2> faces = faceDetector.a(frame);
        RectF[] rectFaces = new RectF[faces.size()];

        for (int i = 0; i < faces.size(); ++i) {
            a_2 face = faces.valueAt(i);
            float googleFaceLeft = face.a().x;
            float googleFaceTop = face.a().y;
            float googleFaceRight = googleFaceLeft + face.b();
            float googleFaceBottom = googleFaceTop + face.c();
            // Divides by the decoded bitmap's size to give fractions, e.g. x 200 in a 1000-wide
            // image gives 0.2.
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
        return faceDetector.b();
    }

    /**
     * Safe to call twice; later calls do nothing.
     */
    @Override
    public void release() {
        if (faceDetector != null) {
            faceDetector.a();
            faceDetector = null;
        }
    }

}
