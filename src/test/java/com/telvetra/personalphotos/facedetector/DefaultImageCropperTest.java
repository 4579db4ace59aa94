/*
 * Checks that DefaultImageCropper takes a face box given as fractions of the image, maps it onto
 * the full-size original, crops it there and returns the crop as encoded bytes. The native
 * graphics mode gives the test real bitmap encoding and decoding.
 */
package com.telvetra.personalphotos.facedetector;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvetra.personalphotos.facedetector.model.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class DefaultImageCropperTest {

    /**
     * Encodes a solid red bitmap of the given size as JPEG at quality 90, so the cropper decodes
     * real image bytes.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void smallFaceIsCroppedFromTheOriginalAndReportedInOriginalPixels() {
        // The original is 400 by 300 and the second image half that. The box maps onto the
        // original as 0.25*400=100, 0.25*300=75, 0.5*400=200 and 0.5*300=150, the Rect asserted
        // below.
        List<Face> faces = new DefaultImageCropper(100).cropFaces(jpeg(400, 300), jpeg(200, 150),
                Collections.singletonList(new RectF(0.25f, 0.25f, 0.5f, 0.5f)));

        assertEquals(1, faces.size());
        assertEquals(new Rect(100, 75, 200, 150), faces.get(0).getFaceRect());
        byte[] cropped = faces.get(0).getCroppedFace();
        Bitmap crop = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
        // The mapped region is 100 by 75, yet the crop the cropper returns decodes to 100 by 100.
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
    }
}
