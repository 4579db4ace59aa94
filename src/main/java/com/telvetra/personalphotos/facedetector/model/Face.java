/*
 * Mutable holder pairing a face's bounding Rect with the cropped face as a byte array; both fields
 * stay null until their setters are called.
 */
package com.telvetra.personalphotos.facedetector.model;

import android.graphics.Rect;

public class Face {

    private Rect faceRect;
    private byte[] croppedFace;

    public byte[] getCroppedFace() {
        return croppedFace;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public void setCroppedFace(byte[] croppedFace) {
        this.croppedFace = croppedFace;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }
}
