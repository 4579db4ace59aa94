/*
 * Abstract base for anything shown as a media item: id, favourite flag, type, source, location,
 * URI and date. Subclasses call writeToParcel and the Parcel constructor first, which fix the
 * field order, and then append their own fields. compareTo puts newer dates first. equals compares
 * only URIs, ignoring case. fileType and offset live only in memory.
 */
package com.telvetra.personalphotos.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;

import java.io.Serializable;

public abstract class DisplayableMedia implements Parcelable, Serializable, Comparable<DisplayableMedia> {

    private long mediaId;
    private boolean isFavorite;
    private MediaType mediaType;
    private MediaSource mediaSource;
    private MediaLocation mediaLocation;
    private String displayableUri;
    private long date;

    /**
     * Package-private and left out of the Parcel format, so both values are lost when an item is
     * parceled and rebuilt.
     */
    FileType fileType;
    int offset;



    public DisplayableMedia() {}

    public DisplayableMedia(int mediaId, boolean isFavorite, MediaType mediaType, MediaSource mediaSource, MediaLocation mediaLocation, String displayableUri, long date) {
        this.mediaId = mediaId;
        this.isFavorite = isFavorite;
        this.mediaType = mediaType;
        this.mediaSource = mediaSource;
        this.mediaLocation = mediaLocation;
        this.displayableUri = displayableUri;
        this.date = date;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Enums come back by ordinal,
     * so an out-of-range int throws ArrayIndexOutOfBoundsException. Any change of order on either
     * side corrupts every later field.
     */
    public DisplayableMedia(Parcel in) {
        this.mediaId = in.readLong();
        // Any int other than 1 reads as not favourite.
        this.isFavorite = in.readInt() == 1;
        this.mediaType = MediaType.values()[in.readInt()];
        this.mediaSource = MediaSource.values()[in.readInt()];
        this.mediaLocation = MediaLocation.values()[in.readInt()];
        this.displayableUri = in.readString();
        this.date = in.readLong();
    }


    @Override
    public int compareTo(DisplayableMedia m) {
        // Sorts by date, newest first. With this.date 200 and m.date 100 the result is -1, so this
        // item sorts ahead of m. Equal dates give 0 even when the URIs differ.
        if (m.getDate()>date)
            return 1;
        else if (m.getDate()<date)
            return -1;
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test already rejects null. This item's URI must be non-null, while a null
        // URI on the other side just yields false. Items of different subclasses with the same URI
        // are equal.
        if (o == null || !(o instanceof DisplayableMedia))
            return false;
        DisplayableMedia newObj = (DisplayableMedia) o;
        return getDisplayableUri().equalsIgnoreCase(newObj.getDisplayableUri());
    }

    public long getDate() {
        return date;
    }

    public String getDisplayableUri() {
        return displayableUri;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getMediaId() {
        return mediaId;
    }

    public MediaLocation getMediaLocation() {
        return mediaLocation;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDisplayableUri(String displayableUri) {
        this.displayableUri = displayableUri;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setIsFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaLocation(MediaLocation mediaLocation) {
        this.mediaLocation = mediaLocation;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "mediaId=" + mediaId + ", isFavorite=" + isFavorite + ", mediaType=" + mediaType + ", mediaSource=" + mediaSource + ", mediaLocation=" + mediaLocation + ", displayableUri='" + displayableUri + "', date=" + date;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format that the Parcel constructor reads. All three enums must be
        // non-null, or ordinal() throws.
        out.writeLong(mediaId);
        out.writeInt(isFavorite ? 1 : 0);
        out.writeInt(mediaType.ordinal());
        out.writeInt(mediaSource.ordinal());
        out.writeInt(mediaLocation.ordinal());
        out.writeString(displayableUri);
        out.writeLong(date);
    }
}
