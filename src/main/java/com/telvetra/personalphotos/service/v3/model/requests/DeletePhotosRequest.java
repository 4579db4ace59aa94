/*
 * Builds the JSON body that lists image ids to delete under the key "images". The list is set by
 * reference and is never read back here.
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class DeletePhotosRequest {

    public static final String IMAGES = "images";
    @SerializedName(IMAGES) private List<String> images;

    public void setImages(List<String> images) {
        this.images = images;
    }
}
