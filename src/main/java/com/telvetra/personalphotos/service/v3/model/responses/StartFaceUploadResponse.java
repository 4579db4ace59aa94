/*
 * Parses the reply to a face upload start into read-only fields: an id, an image id, an MD5
 * string, a URL and two expiry values.
 */
package com.telvetra.personalphotos.service.v3.model.responses;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class StartFaceUploadResponse {

    public static final String ID = "id",
    EXPIRES_IN = "expiresIn",
    EXPIRES_AT = "expiresAt",
    MD5 = "md5",
    URL = "url",
    IMAGE_ID = "imageId";
    /**
     * The keys and field types match those of the upload reply types, so a JSON body parsed into
     * either type fills the same values.
     */
    @SerializedName(ID) private String id;
    @SerializedName(EXPIRES_IN) private long expiresIn;
    @SerializedName(EXPIRES_AT) private long expiresAt;
    @SerializedName(MD5) private String md5;
    @SerializedName(URL) private String url;
    @SerializedName(IMAGE_ID) private String imageId;

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }
}
