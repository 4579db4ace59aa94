/*
 * Builds the JSON body for uploading images by network reference. It holds an album size and a
 * list of PreUploadNetworkImage entries.
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.telvetra.personalphotos.common.model.PreUploadNetworkImage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class UploadNetworkImagesRequest {

    private static final String ALBUM_SIZE = "album_size";
    /**
     * The constant is named IMAGES, but the key sent is "photos". The field named imageIdList
     * holds image objects, not ids.
     */
    private static final String IMAGES = "photos";

    @SerializedName(ALBUM_SIZE) private int albumSize;
    @SerializedName(IMAGES) private List<PreUploadNetworkImage> imageIdList;

    /**
     * This is the only constructor, so Gson must use its own instance creation to build this type
     * from JSON. The list is stored by reference.
     */
    public UploadNetworkImagesRequest(int albumSize, List<PreUploadNetworkImage> imageList) {
        this.albumSize = albumSize;
        this.imageIdList = imageList;
    }

    public void setAlbumSize(int albumSize) {
        this.albumSize = albumSize;
    }

    public void setImageIdList(List<PreUploadNetworkImage> imageIdList) {
        this.imageIdList = imageIdList;
    }

}
