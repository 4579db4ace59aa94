/*
 * Extends the displayable media model with picture details: a content hash, a confidence value, a
 * score, width and height, a database id, an external id, a full-size URL and match types. As a
 * Parcelable it writes id, hash, confidence and score after whatever the parent writes, and reads
 * them back in the same order. Equality uses the hash when both pictures have one and otherwise
 * falls back to the parent's comparison.
 */
package com.telvetra.personalphotos.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;

import java.util.List;

/**
 * Representing a pure Picture Object
 */
@SuppressWarnings({"unused"})
public class Picture extends DisplayableMedia implements Parcelable {

    String fullSizeURL;
    String externalId;
    private String hash;
    private double score;
    // Starts at -1; isImageConfidence returns true only for exactly 1.
    private int imageConfidence = -1;
    private long id;
    private int height;
    private int width;
    List<String> matchTypes;

    public Picture(){

    }

    public Picture(int mediaId, boolean isSelected, MediaType mediaType, MediaSource mediaSource, MediaLocation mediaLocation, String url, long timeTaken, String hash, int imageConfidence) {
        super(mediaId, isSelected, mediaType, mediaSource, mediaLocation, url, timeTaken);
        this.hash = hash;
        this.imageConfidence = imageConfidence;
    }

    // Reads the parent's fields first, then id, hash, confidence and score, in exactly the order
    // writeToParcel writes them. A change on one side must be mirrored on the other.
    protected Picture(Parcel in) {
        super(in);
        id = in.readLong();
        hash = in.readString();
        imageConfidence = in.readInt();
        score = in.readDouble();
    }

    // Lets Parcel-based code rebuild a Picture through the Parcel constructor.
    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Uses instanceof, so a subclass of Picture can compare equal to a Picture.
        if (!(o instanceof Picture))
            return false;

        Picture picture = (Picture) o;

        // When both hashes are set, only the hash counts; for example, two pictures with different
        // ids but the same hash are equal. If either hash is null, DisplayableMedia.equals
        // decides.
        if (hash != null && picture.hash != null) {
            return hash.equals(picture.hash);
        } else {
            return super.equals(o);
        }
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public int getImageConfidence() {
        return imageConfidence;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageConfidence(int imageConfidence) {
        this.imageConfidence = imageConfidence;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getFullSizeURL() {
        return fullSizeURL;
    }

    public void setFullSizeURL(String fullSizeURL) {
        this.fullSizeURL = fullSizeURL;
    }

    // True only for a confidence of exactly 1; the initial -1 and 0 both give false.
    public boolean isImageConfidence() {
        return imageConfidence == 1;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public int hashCode() {
        // Uses only the hash, or 0 when the hash is null.
        return hash != null ? hash.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Picture{" +
                "id=" + id +
                ", imageConfidence=" + imageConfidence +
                ", hash='" + hash + '\'' +
                ", score=" + score +
                super.toString() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent first, then the four fields in the order the Parcel constructor reads
        // them.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(hash);
        dest.writeInt(imageConfidence);
        dest.writeDouble(score);
    }

    public List<String> getMatchTypes() {
        return matchTypes;
    }

    public void setMatchTypes(List<String> matchTypes) {
        this.matchTypes = matchTypes;
    }
}
