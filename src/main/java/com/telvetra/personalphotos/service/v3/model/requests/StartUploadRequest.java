/*
 * Builds the request that starts an upload. It pairs an Action with a list of Image entries under
 * the keys "action" and "images".
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.telvetra.personalphotos.service.v3.model.Action;
import com.telvetra.personalphotos.service.v3.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class StartUploadRequest implements Serializable {

    public static final String ACTION = "action";
    public static final String IMAGES = "images";
    @SerializedName(ACTION) private Action action;

    @SerializedName(IMAGES) private List<Image>  imageList;

    public void setAction(Action action) {
        this.action = action;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }
}
