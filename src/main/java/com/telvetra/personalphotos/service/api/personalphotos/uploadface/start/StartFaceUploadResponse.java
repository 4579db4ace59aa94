/*
 * Holds the server's reply to a start-face-upload call. Its fields are filled from JSON through
 * the @SerializedName keys and exposed only by getters. The success flag comes from the base class
 * and is set by the request after parsing.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadface.start;

import com.telvetra.personalphotos.service.api.BaseApiResponse;
import com.google.gson.annotations.SerializedName;

public class StartFaceUploadResponse extends BaseApiResponse {
	public static final String EXPIRES_AT = "expiresAt";
	public static final String EXPIRES_IN = "expiresIn";
	public static final String ID = "id";
	public static final String IMAGE_ID = "imageId";
	public static final String MD5 = "md5";
	public static final String URL = "url";


    /**
     * Kept as long, so large numeric values from the server fit without overflow.
     */
    @SerializedName(value = EXPIRES_AT)
	private long expiresAt;

    @SerializedName(value = EXPIRES_IN)
	private long expiresIn;

    @SerializedName(value = ID)
	private String id;

    @SerializedName(value = IMAGE_ID)
	private String imageId;

    @SerializedName(value = MD5)
	private String md5;

    @SerializedName(value = URL)
	private String url;

	public long getExpiresAt() {
		return this.expiresAt;
	}

	public long getExpiresIn() {
		return this.expiresIn;
	}

	public String getId() {
		return this.id;
	}

	public String getImageId() {
		return this.imageId;
	}

	public String getMd5() {
		return this.md5;
	}

	public String getUrl() {
		return this.url;
	}
}
