/*
 * Supplies Glide with the cover image of a person cluster as an InputStream. loadData resolves the
 * cluster's cover face, resetting the stored cover to the person's first photo when that face
 * record is gone. It then asks MediaUtils for the encoded cover bytes and wraps them in a stream.
 * The byte buffer is kept in a field so cleanup can close it after Glide is done.
 */
package com.telvetra.personalphotos.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.telvetra.personalphotos.core.utils.MediaUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.telvetra.personalphotos.ui.model.PersonCluster;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileFetcherByHash implements DataFetcher<InputStream> {

    private PersonCluster personCluster;
    private Context context;
    /**
     * Holds the bytes from the last loadData call; it stays null when loadData returns early.
     */
    private ByteArrayOutputStream byteArrayOutputStream;


    public FileFetcherByHash(Context context, PersonCluster person) {
        this.context = context;
        this.personCluster = person;
    }


    @Override
    public void cleanup() {
        if (byteArrayOutputStream != null)
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    @Override
    public String getId() {
        // The person id together with the cover photo is the cache identity, so a changed cover
        // photo for the same person maps to a new id.
        return personCluster.getPersonId() + "_" + personCluster.getCoverPhoto();
    }

    @Override
    public void cancel() {

    }


    @Override
    public InputStream loadData(Priority priority) throws Exception {
        String faceId = personCluster.getCoverPhoto();
        Face oldFace = DataManager.getFacesDAO(context).getByFId(faceId);
        // The cover face id no longer resolves, so the person's first photo becomes the new cover
        // in both the cluster object and the person table; this also changes what getId returns
        // for later loads.
        if (oldFace == null) {
            List<PersonPhoto> facePerson = DataManager.getPersonPhotoDAO(context).selectByPersonId(personCluster.getPersonId());
            if (facePerson.isEmpty()) {
                // A person with no photos yields no stream.
                return null;
            }
            PersonPhoto personPhoto = facePerson.get(0);
            oldFace = DataManager.getFacesDAO(context).getByFId(String.valueOf(personPhoto.getFaceId()));
            personCluster.setCoverPhoto(personPhoto.getFaceId());


            DataManager.getPersonDAO(context).updateCoverPhoto(personCluster.getPersonId(), personPhoto.getFaceId());
            personCluster.setCoverPhoto(personPhoto.getFaceId());
        }
        String fileName = DataManager.getPicDAO(context).getFilePathForMediaId(oldFace.getMediaId());
        // If the cover face's media still has a file path, the image is built from the cover face
        // id; otherwise it is built from the URI of the face on the person's first photo.
        if (!TextUtils.isEmpty(fileName)) {
            byteArrayOutputStream = MediaUtils.prepareCoverImage(context, personCluster.getCoverPhoto());
        } else {
            List<PersonPhoto> facePerson = DataManager.getPersonPhotoDAO(context).selectByPersonId(personCluster.getPersonId());
            if (facePerson.isEmpty()) {
                // Same case as above: with no photos for the person, no stream is returned.
                return null;
            }
            PersonPhoto personPhoto = facePerson.get(0);

            oldFace = DataManager.getFacesDAO(context).getByFId(personPhoto.getFaceId());
            byteArrayOutputStream = MediaUtils.prepareCoverImage(context, oldFace.getUri());
        }
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }


}
