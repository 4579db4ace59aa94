/*
 * Builds the body for starting a face upload: one main face rectangle, any number of other face
 * rectangles, and the original photo's id and size. The setters for the face and the photo replace
 * the whole object on each call, while other faces accumulate in a list. The JSON keys come from
 * the public constants.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadface.start;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StartFaceUploadData implements Serializable{
	public static final String FACE = "face";
	public static final String PHOTO = "photo";
	public static final String OTHER_FACES = "otherFaces";

    @SerializedName(value = FACE)
	private Face face;

	@SerializedName(value = OTHER_FACES)
	private List<Face> otherFaceList;

    @SerializedName(value = PHOTO)
	private Photo photo;

	/**
	 * The list is created up front so addOtherFaceList can append without a null check; if nothing
	 * is added, it stays empty rather than null.
	 */
	public StartFaceUploadData() {
		otherFaceList = new ArrayList<>();
	}

	/**
	 * Appends in call order, and duplicates are kept.
	 */
	public void addOtherFaceList(String id, int x, int y, int width, int height) {
		Face otherFace = new Face();
		otherFace.id = id;
		otherFace.x = x;
		otherFace.y = y;
		otherFace.width = width;
		otherFace.height = height;
		otherFaceList.add(otherFace);
	}

	public Face getFace() {
		return face;
	}

	public Photo getPhoto() {
		return photo;
	}

	/**
	 * Each call builds a new Face, so an earlier face is dropped; no range or sign checks are made
	 * on the coordinates.
	 */
	public void setFace(String id, int x, int y, int width, int height) {
		face = new Face();
		face.id = id;
		face.x = x;
		face.y = y;
		face.width = width;
		face.height = height;
	}

	public void setOriginalPhoto(String id, int width, int height) {
		photo = new Photo();
		photo.id = id;
		photo.width = width;
		photo.height = height;
	}

	/**
	 * Has no setters; the outer class writes the private fields directly, which Java allows for
	 * nested classes.
	 */
	public static class Face implements Serializable {
		private int height;
		private String id;
		private int width;
		private int x;
		private int y;

		public int getHeight() {
			return this.height;
		}

		public String getId() {
			return this.id;
		}

		public int getWidth() {
			return this.width;
		}

		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}
	}

	/**
	 * Unlike Face, its fields are public, so any code can change them after setOriginalPhoto.
	 */
	public static class Photo implements Serializable {
		public int height;
		public String id;
		public int width;

		public int getHeight() {
			return this.height;
		}

		public String getId() {
			return this.id;
		}

		public int getWidth() {
			return this.width;
		}
	}

}
