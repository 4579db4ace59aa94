/*
 * Carries the server's reply to an upload step, parsed by Gson into read-only fields. The reply
 * holds an id, an image id, an MD5 string, a URL and two expiry values, expiresIn and expiresAt.
 * Callers get each value through its getter, since there are no setters.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UploadResponse {

    public static final String ID = "id",
    EXPIRES_IN = "expiresIn",
    EXPIRES_AT = "expiresAt",
    MD5 = "md5",
    URL = "url",
    IMAGE_ID = "imageId";
    @SerializedName(ID) private String id;
    /**
     * Both expiry values are long and default to 0 when their key is absent, which a caller cannot
     * tell apart from a real zero.
     */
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
