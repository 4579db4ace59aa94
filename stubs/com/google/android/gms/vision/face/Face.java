// Stand-in for Google Play services vision's Face (play-services-vision), which no registry
// serves: Play services is a host program on the device. A face found by the FaceDetector
// stand-in, in pixels of the frame's image.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /** Top-left corner of the face. */
    public PointF getPosition() {
        return new PointF(position.x, position.y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
