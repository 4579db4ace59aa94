/*
 * Body of the finish call for new image uploads: a list of images, each with an id and a folder
 * list, plus a priority and an album size. The list passed to setImageList is stored as is, so
 * getImageList returns that same list.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FinishNewUploadData implements Serializable {
	public static final String ALBUM_SIZE = "album_size";
	public static final String IMAGES = "images";
	public static final String ID = "id";
	public static final String FOLDERS = "folders";
	public static final String NORMAL = "normal";
	public static final String LOW = "low";
	public static final String HIGH = "high";
	public static final String PRIORITY = "priority";


    @SerializedName(value = IMAGES)
	private List<Image> imageList;

	@SerializedName(value = PRIORITY)
	private Priority priority;

    /**
     * Stays 0 when setAlbumSize is never called.
     */
    @SerializedName(value = ALBUM_SIZE)
	private int albumSize;

	public List<Image> getImageList() {
		return this.imageList;
	}

	public void setAlbumSize(int albumSize) {
		this.albumSize = albumSize;
	}

	public void setImageList(List<Image> imageList) {
		this.imageList = imageList;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public enum Priority implements Serializable {
		@SerializedName(value = FinishNewUploadData.LOW)
		LOW,
		@SerializedName(value = FinishNewUploadData.NORMAL)
		NORMAL, @SerializedName(value = FinishNewUploadData.HIGH)
		HIGH
	}

    /**
     * Reuses the outer class's ID and FOLDERS keys; folders stays null until setFolders is called.
     */
    public static class Image implements Serializable {
        @SerializedName(value = ID)
		private String id;

        @SerializedName(value = FOLDERS)
		private List<String> folders;

		public String getId() {
			return this.id;
		}

		public void setFolders(List<String> folders) {
			this.folders = folders;
		}

		public void setId(String id) {
			this.id = id;
		}
    }
}
