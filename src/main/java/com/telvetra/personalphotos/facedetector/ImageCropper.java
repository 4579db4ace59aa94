/*
 * Contract for cutting face images out of an encoded picture, given the original bytes, the scaled
 * bytes and a list of face rectangles.
 */
package com.telvetra.personalphotos.facedetector;

import android.graphics.RectF;

import com.telvetra.personalphotos.facedetector.model.Face;

import java.util.List;

interface ImageCropper {

    List<Face> cropFaces(byte[] originalImage, byte[] scaledImage, List<RectF> rectList);
}
