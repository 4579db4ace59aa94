/*
 * Holds one picture's pId and url; UploadCloudPictureRequest sends a list of these, which Gson
 * serializes by field name.
 */
package com.telvetra.personalphotos.service.api.model;

public class CloudPicture {
    String pId;
    String url;

    public String getUrl() {
        return url;
    }

    public String getpId() {
        return pId;
    }
    public void setUrl(final String url) {
        this.url = url;
    }

    public void setpId(final String pId) {
        this.pId = pId;
    }
}
