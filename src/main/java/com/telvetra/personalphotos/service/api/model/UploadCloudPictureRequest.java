/*
 * Carries a list of CloudPicture entries for path "/photos"; UploadCloudPictureAPI serializes the
 * whole object with Gson as the POST body.
 */
package com.telvetra.personalphotos.service.api.model;

import java.util.List;

public class UploadCloudPictureRequest extends Request {

    private List<CloudPicture> photos;

    public List<CloudPicture> getPhotos() {
        return photos;
    }

    @Override
    public String getRequestPath() {
        return "/photos";
    }

    public void setPhotos(List<CloudPicture> photos) {
        this.photos = photos;
    }
}
