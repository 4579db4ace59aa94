/*
 * Groups media under one event and shows it in lists through a cover picture whose base fields it
 * copies. Parceling writes the base fields, then cover, name, the images list and id. The Parcel
 * constructor reads them back in that same order.
 */
package com.telvetra.personalphotos.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Event extends DisplayableMedia implements Parcelable {

    Picture cover;

    String name;

    List<DisplayableMedia> images;

    long id;

    /**
     * Reads cover, name, images and id after the base fields, in the order writeToParcel writes
     * them.
     */
    protected Event(Parcel in) {
        super(in);
        cover = in.readParcelable(Picture.class.getClassLoader());
        name = in.readString();
        images = in.readArrayList(DisplayableMedia.class.getClassLoader());
        id = in.readLong();
    }

    public Event(Picture cover, long id, String name) {
        // Copies the cover's base fields, so the event sorts by the cover's date and equals any
        // media item with the cover's URI. The cast narrows the long media id to int, which wraps
        // ids beyond the int range.
        super((int) cover.getMediaId(), cover.isFavorite(), cover.getMediaType(), cover.getMediaSource(),
                cover.getMediaLocation(), cover.getDisplayableUri(), cover.getDate());
        this.cover = cover;
        this.id = id;
        this.name = name;
    }

    /**
     * Only images is set. The base fields keep their defaults (date 0, null URI and null enums),
     * and cover, name and id stay unset. writeToParcel needs non-null enums.
     */
    public Event(List<DisplayableMedia> images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Picture getCover() {
        return cover;
    }

    public long getId() {
        return id;
    }

    public List<DisplayableMedia> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(List<DisplayableMedia> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null cover is allowed: writeParcelable writes a null marker, and readParcelable
        // returns null.
        out.writeParcelable(cover, flags);
        out.writeString(name);
        out.writeList(images);
        out.writeLong(id);
    }

    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
