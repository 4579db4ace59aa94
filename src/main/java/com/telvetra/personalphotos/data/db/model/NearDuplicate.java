/*
 * Represents a near-duplicate group through a cover picture whose base fields it copies, with the
 * duplicates list and group id alongside. Parceling carries only the base fields. After a round
 * trip, cover and duplicates are null and id is 0.
 */
package com.telvetra.personalphotos.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NearDuplicate extends DisplayableMedia implements Parcelable {

    Picture cover;

    List<Picture> duplicates;

    long id;

    protected NearDuplicate(Parcel in) {
        super(in);
    }

    /**
     * Copies the cover's base fields. The int cast wraps media ids beyond the int range.
     */
    public NearDuplicate(Picture cover, long id) {
        super((int) cover.getMediaId(), cover.isFavorite(), cover.getMediaType(), cover.getMediaSource(),
                cover.getMediaLocation(), cover.getDisplayableUri(), cover.getDate());
        this.cover = cover;
        this.id = id;
    }

    /**
     * Sets only duplicates. The base enums stay null, and writeToParcel needs them non-null.
     */
    public NearDuplicate(List<Picture> duplicates) {
        this.duplicates = duplicates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Picture getCover() {
        return cover;
    }

    public List<Picture> getDuplicates() {
        return duplicates;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes nothing beyond the base fields, which matches the Parcel constructor reading only
        // super(in).
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<NearDuplicate> CREATOR
            = new Parcelable.Creator<NearDuplicate>() {
        public NearDuplicate createFromParcel(Parcel in) {
            return new NearDuplicate(in);
        }

        public NearDuplicate[] newArray(int size) {
            return new NearDuplicate[size];
        }
    };
}
