/*
 * Covers two model round trips: an Event written to a Parcel and read back through its CREATOR,
 * and a PersonPhotoExtended built from a one-row MatrixCursor.
 */
package com.telvetra.personalphotos.data.db.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.MatrixCursor;
import android.os.Parcel;

import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** An event handed to another screen in a parcel, and a person's photo read from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelsTest {

    @Test
    public void eventKeepsItsCoverNameImagesAndIdAcrossAParcel() {
        // Only the uri and the hash are checked on the copy, through getDisplayableUri and
        // getHash.
        Picture cover = new Picture(7, false, MediaType.IMAGE, MediaSource.CAMERA, MediaLocation.STORAGE, "/dcim/beach.jpg", 1000L, "h7", 90);
        Event event = new Event(cover, 42L, "Beach day");
        event.setImages(Collections.<DisplayableMedia>singletonList(cover));
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // Without rewinding, createFromParcel would start reading after the written data and find
        // nothing.
        parcel.setDataPosition(0);

        Event copy = Event.CREATOR.createFromParcel(parcel);
        assertEquals(42L, copy.getId());
        assertEquals("Beach day", copy.getName());
        assertEquals("h7", copy.getCover().getHash());
        assertEquals(1, copy.getImages().size());
        assertEquals("/dcim/beach.jpg", copy.getImages().get(0).getDisplayableUri());
        // Returns the parcel to the system pool once the assertions pass.
        parcel.recycle();
    }

    @Test
    public void extendedPersonPhotoBuildsFromARow() {
        // The values mix strings and numbers: ref_person_id is the int 3, which getPersonId
        // returns as 3L.
        MatrixCursor row = new MatrixCursor(new String[]{"photo_id", "image_confidence", "ref_person_id", "ref_face_id", "media_id"});
        row.addRow(new Object[]{"p1", 80, 3, "f1", "7"});
        row.moveToFirst();

        PersonPhotoExtended photo = new PersonPhotoExtended.Builder(row).build();
        assertEquals("p1", photo.getPhotoId());
        assertEquals(3L, photo.getPersonId());
    }
}
