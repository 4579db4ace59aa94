/*
 * Holds one tag as parsed from JSON by Gson: its label, category, cover image, related photos,
 * taxonomy data, view and scoring settings, and deletion state. Gson fills the private fields
 * through their @SerializedName keys, and callers read them back through the getters only, since
 * the class has no setters. Any key missing from the JSON leaves its field at the Java default: 0,
 * 0.0, false or null.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Tag {

    /**
     * Each constant is the JSON key for one field below, so changing a constant's text changes
     * which key Gson reads. COVER_URL and COVER_PHOTO are separate keys that fill separate fields.
     */
    public static final String ID = "id",
    LABEL = "label",
    CAT_ID = "catId",
    COVER_URL = "coverUrl",
    COVER_PHOTO = "coverPhoto",
    TAXONOMY = "taxonomy",
    PHOTOS = "photos",
    RELATED_TAGS = "relatedTags",
    TAXONOMY_DOMAIN_ID = "taxonomyDomainId",
    VIEW_TYPE = "viewType",
    ALBUM_SCORE = "albumScore",
    HORIZONTAL_COVER = "horizontalCover",
    DELETED = "deleted",
    SUGGESTED_TAG_TYPE = "suggestedTagType";

    @SerializedName(ID) private int id;
    @SerializedName(LABEL) private String label;
    @SerializedName(CAT_ID) private int categoryId;
    @SerializedName(COVER_PHOTO) private String coverPhoto;
    @SerializedName(COVER_URL) private String coverUrl;
    /**
     * Because the element type is Object, Gson turns nested JSON objects into maps, arrays into
     * lists and numbers into Double values. Callers must cast the elements to use them.
     */
    @SerializedName(TAXONOMY) private List<Object> taxonomyList;
    @SerializedName(PHOTOS) private List<Photo> photoList;
    @SerializedName(RELATED_TAGS) private List<Object> relatedTagList;
    @SerializedName(TAXONOMY_DOMAIN_ID) private int taxonomyDomainId;
    @SerializedName(VIEW_TYPE) private int viewType;
    @SerializedName(ALBUM_SCORE) private double albumScore;
    @SerializedName(HORIZONTAL_COVER) private boolean horizontalCover;

    /**
     * Defaults to false when the key is absent, so a missing "deleted" key reads the same as an
     * explicit false.
     */
    @SerializedName(DELETED) private boolean deleted;
    @SerializedName(SUGGESTED_TAG_TYPE) private int suggestedTagType;

    public double getAlbumScore() {
        return albumScore;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public List<Object> getRelatedTagList() {
        return relatedTagList;
    }

    public int getSuggestedTagType() {
        return suggestedTagType;
    }

    public int getTaxonomyDomainId() {
        return taxonomyDomainId;
    }

    public List<Object> getTaxonomyList() {
        return taxonomyList;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isHorizontalCover() {
        return horizontalCover;
    }
}
