/*
 * Holds the ids returned after a network image upload, read from the key "pIds".
 */
package com.telvetra.personalphotos.service.v3.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class UploadNetworkImagesResponse {

    /**
     * The field has package access and a setter, so code outside Gson can also replace this list.
     */
    @SerializedName(value = "pIds")
    List<String> uploadedIds;

    public List<String> getUploadedIds() {
        return uploadedIds;
    }

    public void setUploadedIds(List<String> uploadedIds) {
        this.uploadedIds = uploadedIds;
    }
}
