/*
 * Holds a tag's display data (label, ids, cover picture, counts, two picture lists and three enum
 * settings) and lets it move between Android components as a Parcelable. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, so the two change together.
 * Enums travel as ordinals, which ties the parceled form to the declaration order of the nested
 * enums.
 */
package com.telvetra.personalphotos.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings("ALL")
public class Tag implements android.os.Parcelable {

    String label;
    int tagId;
    int categoryId;
    Picture cover;
    int totalItems;
    String meta1;
    String meta2;
    List<Picture> pictureList = null;
    List<Picture> higherFAPictureList = null;
    ViewType viewType;
    SuggestedTagType suggestedTagType;
    CoverOrientation coverOrientation;
    double albumScore;
    int taxonomyDomainId;
    boolean isRandom = false;

    public Tag(String label) {
        this.label = label;
    }

    /**
     * Builds a tag known only by its id; label and the enum fields stay null, so viewType and
     * coverOrientation must be set before the tag is parceled.
     */
    public Tag(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Reads back only what writeToParcel wrote, so albumScore, taxonomyDomainId and isRandom come
     * back at 0.0, 0 and false in a rebuilt copy.
     */
    protected Tag(Parcel in) {
        label = in.readString();
        tagId = in.readInt();
        categoryId = in.readInt();
        cover = in.readParcelable(Picture.class.getClassLoader());
        totalItems = in.readInt();
        meta1 = in.readString();
        meta2 = in.readString();
        pictureList = in.createTypedArrayList(Picture.CREATOR);
        higherFAPictureList = in.createTypedArrayList(Picture.CREATOR);
        // Indexes values() by the stored ordinal; if ViewType constants were reordered, a stored
        // ordinal would map to a different constant.
        viewType = ViewType.values()[in.readInt()];
        // a negative ordinal marks a missing suggested tag type
        int suggestedTagTypeOrdinal = in.readInt();
        suggestedTagType = suggestedTagTypeOrdinal >= 0 ? SuggestedTagType.values()[suggestedTagTypeOrdinal] : null;
        coverOrientation = CoverOrientation.values()[in.readInt()];
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Picture getCover() {
        return cover;
    }

    public void setCover(Picture cover) {
        this.cover = cover;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public String getMeta1() {
        return meta1;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }

    public String getMeta2() {
        return meta2;
    }

    public void setMeta2(String meta2) {
        this.meta2 = meta2;
    }

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    public List<Picture> getHigherFAPictureList() {
        return higherFAPictureList;
    }

    public void setHigherFAPictureList(List<Picture> higherFAPictureList) {
        this.higherFAPictureList = higherFAPictureList;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public SuggestedTagType getSuggestedTagType() {
        return suggestedTagType;
    }

    public void setSuggestedTagType(SuggestedTagType suggestedTagType) {
        this.suggestedTagType = suggestedTagType;
    }

    public CoverOrientation getCoverOrientation() {
        return coverOrientation;
    }

    public void setCoverOrientation(CoverOrientation coverOrientation) {
        this.coverOrientation = coverOrientation;
    }

    public double getAlbumScore() {
        return albumScore;
    }

    public void setAlbumScore(double albumScore) {
        this.albumScore = albumScore;
    }

    public int getTaxonomyDomainId() {
        return taxonomyDomainId;
    }

    public void setTaxonomyDomainId(int taxonomyDomainId) {
        this.taxonomyDomainId = taxonomyDomainId;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public void setRandom(boolean random) {
        isRandom = random;
    }

    @Override
    public String toString() {
        // Prints viewType as its ordinal, or -1 when unset; higherFAPictureList, suggestedTagType,
        // coverOrientation and the fields declared after it are left out.
        return "Tag{" +
                "label='" + label + '\'' +
                ", tagId=" + tagId +
                ", categoryId=" + categoryId +
                ", cover=" + cover +
                ", totalItems=" + totalItems +
                ", meta1='" + meta1 + '\'' +
                ", meta2='" + meta2 + '\'' +
                ", pictureList=" + pictureList +
                "', viewType=" + (viewType!=null? viewType.ordinal(): -1) +
                '}';
    }

    /**
     * The hash is the tag id alone, so tags with the same id land in the same bucket whatever
     * their label.
     */
    @Override
    public int hashCode() {
        return this.tagId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(tagId);
        dest.writeInt(categoryId);
        dest.writeParcelable(cover, flags);
        dest.writeInt(totalItems);
        dest.writeString(meta1);
        dest.writeString(meta2);
        dest.writeTypedList(pictureList);
        dest.writeTypedList(higherFAPictureList);
        // viewType and coverOrientation are written by ordinal with no null check, so both must be
        // non-null here; only suggestedTagType has the -1 fallback that the reader turns back into
        // null.
        dest.writeInt(viewType.ordinal());
        dest.writeInt(suggestedTagType != null ? suggestedTagType.ordinal() : -1);
        dest.writeInt(coverOrientation.ordinal());
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /**
     * Appending new constants to these enums keeps existing ordinals; inserting or reordering
     * shifts them.
     */
    public enum ViewType {ALL_VIEWS,SEARCH_ONLY,BLACKLIST}

    public enum CoverOrientation {UNSPECIFIED,PORTRAIT,LANDSCAPE}

    public enum SuggestedTagType {ABSTRACT,ENGINE,GEO_LOCATION,FACES,DATE}
}
