package com.telvetra.personalphotos.service.api.personalphotos.uploadface.start;

import com.telvetra.personalphotos.service.api.BaseApiResponse;
import com.google.gson.a.c_2;

/**
 * Filled from the server's JSON using the names in the constants. Fields missing from the JSON
 * stay 0 or null.
 */
public class StartFaceUploadResponse extends BaseApiResponse {
	public static final String EXPIRES_AT = "expiresAt";
	public static final String EXPIRES_IN = "expiresIn";
	public static final String ID = "id";
	public static final String IMAGE_ID = "imageId";
	public static final String MD5 = "md5";
	public static final String URL = "url";


    @c_2(a = EXPIRES_AT)
	private long expiresAt;

    @c_2(a = EXPIRES_IN)
	private long expiresIn;

    @c_2(a = ID)
	private String id;

    @c_2(a = IMAGE_ID)
	private String imageId;

    @c_2(a = MD5)
	private String md5;

    @c_2(a = URL)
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
