/*
 * Runs face detection end to end on a generated group photo. Two pink discs are drawn, the scaled
 * image the detector will see is registered with three face rectangles, the photo is added to the
 * device and the app is started. The wait ends when two person-photo links arrive from polling.
 * The checks then tie two uploaded faces (transfer state 3) and two distinct people to this photo,
 * and require every stored face to be at least 55 pixels wide with a decodable crop file. Finally
 * they count five pictures through detection.
 */
package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.google.android.gms.vision.face.FaceDetector;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.facedetector.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Faces from the start: the detector's faces in a photo are cropped, stored and uploaded, the
 * server makes a person of each and the next poll brings the people back; faces under 55 pixels
 * are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectionJobTest extends ServedLibrary {

    @Test
    public void detectedFacesAreUploadedAndComeBackAsPeople() throws Exception {
        // The photo is 400x300; scaled to 1000x750, every coordinate grows by 2.5, so the first
        // disc at 40 to 160 becomes 100 to 400.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.PINK);
        graphics.fillOval(40, 40, 120, 120);
        graphics.fillOval(220, 60, 120, 120);
        graphics.dispose();
        File group = library.dir.resolve("group.jpg").toFile();
        ImageIO.write(image, "jpg", group);
        // Faces are registered on the bitmap decoded from the scaled bytes, since that is the
        // image the detector is handed.
        byte[] scaled = ImageUtils.scaleImage(Files.readAllBytes(group.toPath()));
        // In the 1000x750 image the detector sees: two faces of 300 pixels (120 in the photo), one of 100 (40).
        FaceDetector.registerFaces(BitmapFactory.decodeByteArray(scaled, 0, scaled.length),
                new RectF(100, 100, 400, 400), new RectF(550, 150, 850, 450), new RectF(900, 600, 1000, 700));
        // Dated three days after the library's first day, and sized 400x300 to match the file.
        device(library).addImage(group, SampleLibrary.FIRST_DAY + 3 * SampleLibrary.DAY, 400, 300);

        startApp();
        // Two links, not three: the third rectangle is 40 pixels wide in the photo, below 55, so
        // it never becomes a person.
        await("people polled", () -> count("SELECT COUNT(*) FROM person_photo") == 2);

        assertEquals(2, count("SELECT COUNT(*) FROM faces f JOIN Media m ON m.media_id = f.media_id WHERE m.uri = ? AND f.transfer_state = 3", group));
        assertEquals(2, count("SELECT COUNT(DISTINCT p.ref_person_id) FROM person_photo p JOIN Person n ON n.person_id = p.ref_person_id"
                + " JOIN faces f ON f.face_id = p.ref_face_id JOIN Media m ON m.media_id = p.photo_id WHERE m.uri = ?", group));
        // The uri column holds a name in the app's private files, resolved with getFileStreamPath
        // before decoding.
        try (Cursor faces = DataManager.getInstance(app()).getReadableDatabase().rawQuery("SELECT uri, face_width FROM faces", null)) {
            while (faces.moveToNext()) {
                assertTrue(faces.getInt(1) >= 55);
                assertTrue(BitmapFactory.decodeFile(app().getFileStreamPath(faces.getString(0)).getPath()).getWidth() > 0);
            }
        }
        // Five: the library's four photos and the group photo, each reaching state 2 exactly once.
        assertEquals("every picture is looked at once", 5, count("SELECT COUNT(*) FROM facepicture WHERE state = 2"));
    }
}
