/*
 * Builds the JSON body that finishes an upload. The body holds an album size, a list of images
 * that each carry an id and folder names, and a priority level. The nested Image class and the
 * Priority enum use the outer class's key constants, so those constants set the wire names for all
 * three types.
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class FinishNewUploadRequest {

    /**
     * ID and FOLDERS are used only by the nested Image class. LOW, NORMAL and HIGH give the
     * lowercase wire names of the Priority constants.
     */
    public static final String ALBUM_SIZE    = "album_size";
    public static final String IMAGES        = "images";
    public static final String FOLDERS ="folders";
    public static final String ID           = "id";
    public static final String PRIORITY      = "priority";
    public static final String LOW = "low";
    public static final String NORMAL = "normal";
    public static final String HIGH = "high";

    @SerializedName(ALBUM_SIZE) private int        albumSize;
    @SerializedName(IMAGES)     private List<Image> imageList;
    /**
     * If setPriority is never called, the field stays null. Gson's default settings then leave the
     * "priority" key out of the output.
     */
    @SerializedName(PRIORITY) private Priority priority;

    public void setAlbumSize(int albumSize) {
        this.albumSize = albumSize;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public enum Priority {
        @SerializedName(FinishNewUploadRequest.LOW) LOW,
        @SerializedName(FinishNewUploadRequest.NORMAL) NORMAL,
        @SerializedName(FinishNewUploadRequest.HIGH) HIGH
    }

    /**
     * One entry of the "images" array: an image id plus the folder names it belongs to, written
     * under the keys "id" and "folders".
     */
    public static class Image {
        @SerializedName(FOLDERS) private List<String> folders;
        @SerializedName(ID) private String id;


        public void setFolders(List<String> folders) {
            this.folders = folders;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
