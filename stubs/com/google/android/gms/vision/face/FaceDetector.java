// Stand-in for Google Play services vision's FaceDetector (play-services-vision), which no
// registry serves: Play services is a host program on the device, and its face model is not
// rebuilt here. The detector is operational and finds exactly the faces that a test's own call to
// registerFaces gave for an image with the same pixels, and none in any other image.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private static final List<Bitmap> registeredImages = new ArrayList<>();
    private static final List<RectF[]> registeredFaces = new ArrayList<>();

    private FaceDetector() {
    }

    /**
     * For tests: the faces (rectangles in pixels) that detection finds in images with the same
     * pixels as {@code image}. Registering no faces forgets the image.
     */
    public static synchronized void registerFaces(Bitmap image, RectF... faces) {
        int index = indexOf(image);
        if (index >= 0) {
            registeredImages.remove(index);
            registeredFaces.remove(index);
        }
        if (faces.length > 0) {
            registeredImages.add(image);
            registeredFaces.add(faces.clone());
        }
    }

    private static int indexOf(Bitmap image) {
        for (int i = 0; i < registeredImages.size(); i++) {
            if (registeredImages.get(i).sameAs(image)) {
                return i;
            }
        }
        return -1;
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        synchronized (FaceDetector.class) {
            int index = indexOf(frame.getBitmap());
            if (index >= 0) {
                RectF[] rects = registeredFaces.get(index);
                for (int i = 0; i < rects.length; i++) {
                    faces.append(i, new Face(new PointF(rects[i].left, rects[i].top),
                            rects[i].width(), rects[i].height()));
                }
            }
        }
        return faces;
    }

    public boolean isOperational() {
        return true;
    }

    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
