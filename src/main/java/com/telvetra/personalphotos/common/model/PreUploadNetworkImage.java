/*
 * Holds an image's URL and an id built from its date-taken value, serialized by Gson under the
 * keys url and pId; ordering and equality both look only at the URL.
 */
package com.telvetra.personalphotos.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class PreUploadNetworkImage implements Comparator<PreUploadNetworkImage> {

    @SerializedName(value = "url")
    String url;
    @SerializedName(value = "pId")
    String mediaId;

    public PreUploadNetworkImage(String url, long dateTaken
    ) {
        this.url = url;
        // The id is the decimal text of the timestamp, e.g. 1467635400000 becomes "1467635400000".
        this.mediaId = String.valueOf(dateTaken);
    }

    @Override
    public int compare(PreUploadNetworkImage lhs, PreUploadNetworkImage rhs) {
        return lhs.url.compareTo(rhs.url);
    }

    public boolean equals(Object obj) {
        PreUploadNetworkImage si = (PreUploadNetworkImage) obj;
        return this.url.equals(si.url);
    }

}
