/*
 * A displayable media item of video type that adds a database id and a human-readable length
 * string and can be passed between components as a Parcelable. Parcel reading and writing let the
 * parent handle its fields first, then add id and the length string in the same order on both
 * sides.
 */
package com.telvetra.personalphotos.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;

import java.util.concurrent.TimeUnit;

public class Video extends DisplayableMedia implements Parcelable {
    private long id;

    private String videoLength;
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }

    };

    public Video() {
        setFileType(FileType.VIDEO);
    }

    public Video(String uri, long date, long videoLength) {
        this();
        setDisplayableUri(uri);
        setDate(date);
        setVideoLength(videoLength);
    }

    /**
     * Passes false as the second parent argument and stores the length string unchanged; unlike
     * the no-argument constructor, this one does not call setFileType itself.
     */
    public Video(int position, MediaType type, MediaSource source, MediaLocation location, String displayableUri,
            long date, String videoLength) {
        super(position, false, type, source, location, displayableUri, date);
        this.videoLength = videoLength;
    }

    protected Video(Parcel in) {
        super(in);
        id = in.readLong();
        setVideoLength(in.readString());
    }

    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * Converts milliseconds to an m:ss string with zero-padded seconds and no hour field: 125000
     * ms becomes 125 s, so 2 minutes and 5 seconds, giving "2:05", while 3725000 ms gives "62:05".
     * Integer division drops leftover milliseconds.
     */
    public void setVideoLength(long videoLength) {
        videoLength = videoLength / 1000;
        Long minute = videoLength / TimeUnit.MINUTES.toSeconds(1);
        Long seconds = videoLength % TimeUnit.MINUTES.toSeconds(1);

        setVideoLength(minute + ":" + ((seconds < 10) ? "0" + seconds : Long.toString(seconds)));

    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(getVideoLength());
    }

}
