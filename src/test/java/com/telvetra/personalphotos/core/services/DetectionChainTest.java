/*
 * Checks that a face-detection job started on a record whose media is missing still hands the
 * chain on. The test writes a plain 40x30 JPEG and inserts it as a camera picture in storage. It
 * then bulk-inserts two face-picture records: one for media id 999 with no file path and one for
 * the inserted picture. Only the 999 record is given to the DetectionJob, which the face-detection
 * job manager runs in the background. The wait succeeds once the real picture's record reaches
 * state 2, which can only happen if the chain moves on.
 */
package com.telvetra.personalphotos.core.services;

import static com.telvetra.personalphotos.ServedLibrary.app;
import static com.telvetra.personalphotos.ServedLibrary.await;
import static com.telvetra.personalphotos.ServedLibrary.count;

import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FacePictureDAO;
import com.telvetra.personalphotos.data.db.enums.FacePictureState;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.model.FacePicture;
import com.telvetra.personalphotos.data.db.model.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Face detection runs as a chain of jobs, one picture each: a picture record whose media is gone
 * has no path, and its job passes the chain on to the next picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectionChainTest {

    /**
     * Every record starts NOT_PROCESSED with the 40x30 size of the written photo, so only the
     * media id and the path vary.
     */
    private static FacePicture record(int mediaId, String path) {
        return new FacePicture.Builder().setMediaId(mediaId).setPictureState(FacePictureState.NOT_PROCESSED)
                .setWidth(40).setHeight(30).setFilePath(path).build();
    }

    @Test
    public void aPictureRecordWithoutItsMediaPassesTheChainOn() throws Exception {
        File photo = new File(app().getFilesDir(), "plain.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Picture picture = new Picture();
        picture.setDisplayableUri(photo.getPath());
        picture.setMediaSource(MediaSource.CAMERA);
        picture.setMediaLocation(MediaLocation.STORAGE);
        DataManager.getPicDAO(app()).insert(Collections.singletonList(picture));
        FacePictureDAO facePictures = DataManager.getFacePictureDAO(app());
        // The media id is read after the insert; 999 matches no inserted picture.
        facePictures.bulkInsert(Arrays.asList(record(999, ""), record((int) picture.getMediaId(), photo.getPath())));

        MyJobManager.getInstance().getFaceDetectionJobManager(app()).addJobInBackground(new DetectionJob(new FaceDetectCallback(),
                DataManager.getPicDAO(app()), facePictures, DataManager.getFacesDAO(app()), facePictures.getByMediaId(999)));
        // Exactly one record at state 2 is the real picture, reached only through the job begun on
        // the 999 record.
        await("the next picture looked at", () -> count("SELECT COUNT(*) FROM facepicture WHERE state = 2") == 1);
    }
}
