/*
 * Abstracts a face finder that returns face bounds as RectF, with an operational check and a
 * release.
 */
package com.telvetra.personalphotos.facedetector;

import android.graphics.RectF;

interface FaceDetector {

    RectF[] getFaces(byte[] imageBytes);

    boolean isOperational();

    void release();
}
