/*
 * Builds the JSON body that starts a face upload. It nests a face rectangle under "face" and the
 * size of the source photo under "photo". Both nested objects are created inside the setters, so a
 * part whose setter was never called stays null and is left out of the output.
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class StartFaceUploadRequest {

    public static final String FACE="face";
    public static final String PHOTO="photo";
    @SerializedName(FACE) private Face face;
    @SerializedName(PHOTO) private Photo photo;

    /**
     * Each call builds a fresh Face and replaces any earlier one. x, y, width and height are
     * stored as given, with no range checks.
     */
    public void setFace(String id, int x, int y, int width, int height) {
        this.face = new Face();
        face.id = id;
        face.x = x;
        face.y = y;
        face.width = width;
        face.height = height;
    }

    /**
     * The photo id here is an int, while the face id above is a String.
     */
    public void setOriginalPhoto(int id, int width, int height) {
        this.photo = new Photo();
        photo.id = id;
        photo.width = width;
        photo.height = height;
    }

    private static class Photo {
        private int id;
        private int height;
        private int width;
    }

    private static class Face {

        private String id;
        private int x;
        private int y;
        private int width;
        private int height;
    }
}
