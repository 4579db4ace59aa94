/*
 * Parses the reply to a delete request, which holds the list of image ids under "images".
 */
package com.telvetra.personalphotos.service.v3.model.responses;

import com.telvetra.personalphotos.service.api.model.Response;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DeletePhotosResponse extends Response {
    public static final String IMAGES = "images";
    @SerializedName(IMAGES) private List<String> imageList;

    public List<String> getImageList() {
        return imageList;
    }

    // Returns true whatever was parsed, so this check accepts a reply even when "images" is
    // missing or null.
    @Override
    protected boolean isValidResponse() {
        return true;
    }
}
