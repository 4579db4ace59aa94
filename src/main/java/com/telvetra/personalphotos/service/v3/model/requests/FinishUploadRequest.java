/*
 * Builds the JSON body that finishes an upload. It carries an album size under "album_size" and a
 * list of image id strings under "images". The id list can be given as a ready list or as one or
 * more separate strings.
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class FinishUploadRequest {

    private static final String ALBUM_SIZE    = "album_size";
    private static final String IMAGES        = "images";

    @SerializedName(ALBUM_SIZE) private int        albumSize;
    @SerializedName(IMAGES)     private List<String> imageIdList;

    public List<String> getImageIdList() {
        return imageIdList;
    }

    public void setAlbumSize(int albumSize) {
        this.albumSize = albumSize;
    }

    /**
     * Needs at least one id. For example, calling setImageIdList("a", "b", "c") gives a new
     * mutable list [a, b, c]. A null list argument throws NullPointerException from Arrays.asList.
     */
    public void setImageIdList(String id, String... list) {
        this.imageIdList = new ArrayList<>(Arrays.asList(id));
        this.imageIdList.addAll(Arrays.asList(list));
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in the
     * serialized body.
     */
    public void setImageIdList(List<String> imageIdList) {
        this.imageIdList = imageIdList;
    }
}
