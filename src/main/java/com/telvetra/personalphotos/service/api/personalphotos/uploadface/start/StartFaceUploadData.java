package com.telvetra.personalphotos.service.api.personalphotos.uploadface.start;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body for starting a face upload: the main face, the other faces found in the same photo, and the
 * original photo.
 */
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
	 * otherFaceList starts empty rather than null, so it is sent as an empty list when no other
	 * faces are added.
	 */
	public StartFaceUploadData() {
		otherFaceList = new ArrayList<>();
	}

	/**
	 * Appends in call order, and duplicates are kept. item2 to item5 are x, y, width and height.
	 */
	public void addOtherFaceList(String item1, int item2, int item3, int item4, int item5) {
		Face otherFace = new Face();
		otherFace.id = item1;
		otherFace.x = item2;
		otherFace.y = item3;
		otherFace.width = item4;
		otherFace.height = item5;
		otherFaceList.add(otherFace);
	}

	public Face getFace() {
		return face;
	}

	public Photo getPhoto() {
		return photo;
	}

	/**
	 * Replaces any earlier face. Argument order is id, x, y, width, height.
	 */
	public void setFace(String item1, int item2, int item3, int item4, int item5) {
		face = new Face();
		face.id = item1;
		face.x = item2;
		face.y = item3;
		face.width = item4;
		face.height = item5;
	}

	/**
	 * Replaces any earlier photo. Argument order is id, width, height.
	 */
	public void setOriginalPhoto(String item1, int item2, int item3) {
		photo = new Photo();
		photo.id = item1;
		photo.width = item2;
		photo.height = item3;
	}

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
