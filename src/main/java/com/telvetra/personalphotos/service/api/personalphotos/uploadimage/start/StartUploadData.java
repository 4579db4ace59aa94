/*
 * Request body for starting an image upload: the image list and an action, under the keys images
 * and action. It is filled either through the two-argument constructor or through the empty
 * constructor followed by the setters.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start;

import com.telvetra.personalphotos.service.v3.model.Action;
import com.telvetra.personalphotos.service.v3.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StartUploadData {
	public static final String IMAGES = "images";
	public static final String ACTION = "action";

    @SerializedName(value = IMAGES)
    private List<Image> imageList;

	@SerializedName(value = ACTION)
	private Action action;

	public StartUploadData() {}

	public StartUploadData(List<Image> imageList, Action action) {
		this.imageList = imageList;
		this.action = action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void setImageList(List<Image> imageList) {
		this.imageList = imageList;
	}
}
