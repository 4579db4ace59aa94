package com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request body for finishing a face upload. The constants are the JSON field names, so renaming
 * them changes what the server receives.
 */
public class FinishFaceUploadData implements Serializable {
	private static final String ALBUM_SIZE = "album_size";
	private static final String IMAGES = "images";

	@SerializedName(value = IMAGES)
    private List<String> imageIdList;

    @SerializedName(value = ALBUM_SIZE)
	private int albumSize;

	public void setAlbumSize(int albumSize) {
		this.albumSize = albumSize;
	}

	/**
	 * Builds a new ArrayList with firstId first and then items in order, so the list holds at least
	 * one id and can be changed afterwards.
	 */
	public void setImageIdList(String firstId, String... items) {
		this.imageIdList = new ArrayList<>(Arrays.asList(firstId));
		this.imageIdList.addAll(Arrays.asList(items));
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list show up in the body.
	 */
	public void setImageIdList(List<String> imageIdList) {
		this.imageIdList = imageIdList;
	}
}
