/*
 * Gson target for one page of a tags poll. It holds tag and quick-link lists, an ordering map,
 * paging and next-poll values, and cloud image additions and deletions. PollingRequest fills it
 * from a 200 reply and logs it through toString. Callers can only read these fields. Within
 * CloudImage, only three fields have setters. Any key missing from the JSON leaves its field null
 * or zero.
 */
package com.telvetra.personalphotos.service.api.personalphotos.poll;

import com.telvetra.personalphotos.service.api.BaseApiResponse;
import com.telvetra.personalphotos.service.v3.model.QuickLink;
import com.telvetra.personalphotos.service.v3.model.Tag;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PollTagsResponse extends BaseApiResponse {

    /**
     * Each string must match the server's JSON key exactly, or Gson leaves the matching field null
     * or zero.
     */
    public static final String TAGS = "tags";
    public static final String QUICK_LINKS = "quickLinks";
    public static final String MY_STUFF_ORDER = "myStuffOrder";
    public static final String POLL_NEXT_SECS = "pollNextSecs";
    public static final String POLL_FROM = "pollFrom";
    public static final String POLL_ID = "pollId";
    public static final String PAGES = "pages";
    public static final String DELETED_CLOUD_IMAGES = "cloudImagesDeletions";
    public static final String CLOUD_IMAGES = "cloudImagesAdditions";

    /**
     * Same values as EnableCloudProviderData's source codes; nothing in this class reads them.
     */
    public static final int PROVIDER_GOOGLE = 1;
    public static final int PROVIDER_DROPBOX = 2;
    public static final int PROVIDER_FACEBOOK = 3;

    @SerializedName(value = TAGS)
    private List<Tag> tagList;
    @SerializedName(value = QUICK_LINKS)
    private List<QuickLink> quickLinkList;
    /**
     * JSON object keys are strings, so Gson converts each key to an Integer when it fills this
     * map; a non-numeric key makes parsing fail.
     */
    @SerializedName(value = MY_STUFF_ORDER)
    private HashMap<Integer, Integer> myStuffOrderMap;
    /**
     * Filled from the pollNextSecs key but read through getPollDelay; the value is passed on
     * without change.
     */
    @SerializedName(value = POLL_NEXT_SECS)
    private int pollDelay;
    @SerializedName(value = POLL_FROM)
    private long pollFrom;
    /**
     * Held as a long here, while PollingRequest sends its previous poll id as a decimal string,
     * e.g. 42 is sent as "42".
     */
    @SerializedName(value = POLL_ID)
    private long pollId;
    /**
     * Page count as the server reports it; PollingRequest uses the total it was given only for its
     * log line.
     */
    @SerializedName(value = PAGES)
    private int pages;

    @SerializedName(value = DELETED_CLOUD_IMAGES)
    private List<String> deletedCloudImages;
    /**
     * Each integer key maps to a list of CloudImage, and its keys go through the same
     * string-to-Integer conversion as myStuffOrderMap.
     */
    @SerializedName(value = CLOUD_IMAGES)
    private HashMap<Integer, List<CloudImage>> cloudImages;

    public List<Tag> getTagList() {
        return tagList;
    }

    public List<QuickLink> getQuickLinkList() {
        return quickLinkList;
    }

    public HashMap<Integer, Integer> getMyStuffOrderMap() {
        return myStuffOrderMap;
    }

    public int getPages() {
        return pages;
    }

    public int getPollDelay() {
        return pollDelay;
    }

    public long getPollFrom() {
        return pollFrom;
    }

    public long getPollId() {
        return pollId;
    }

    /**
     * Returns the map held by this response, so a caller's changes are seen by every other holder
     * of the same response.
     */
    public HashMap<Integer, List<CloudImage>> getCloudImages() {
        return cloudImages;
    }

    public List<String> getDeletedCloudImages() {
        return deletedCloudImages;
    }

    @Override
    public String toString() {
        return "PollTagsResponse{" +
                "tagList=" + tagList +
                ", quickLinkList=" + quickLinkList +
                ", myStuffOrderMap=" + myStuffOrderMap +
                ", pollDelay=" + pollDelay +
                ", pollFrom=" + pollFrom +
                ", pollId=" + pollId +
                ", pages=" + pages +
                ", deletedCloudImages=" + deletedCloudImages +
                ", cloudImages=" + cloudImages +
                '}';
    }

    /**
     * One cloud image entry whose Java names differ from its JSON keys, e.g. image_id fills hash
     * and cloud_image_id fills externalId.
     */
    public static class CloudImage {
        @SerializedName(value = "cloud_image_id")
        private String externalId;
        @SerializedName(value = "image_id")
        private String hash;
        @SerializedName(value = "thumbnail")
        private String thumbnailLink;
        @SerializedName(value = "image_url")
        private String fullSizeURL;
        @SerializedName(value = "creation_date")
        private long timestamp;
        @SerializedName(value = "local_copy_id")
        private String localCopy;

        public String getExternalId() {
            return externalId;
        }

        public String getFullSizeURL() {
            return fullSizeURL;
        }

        public String getHash() {
            return hash;
        }

        public String getLocalCopy() {
            return localCopy;
        }

        public String getThumbnailLink() {
            return thumbnailLink;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Only externalId, fullSizeURL and thumbnailLink can change after parsing; hash, timestamp
         * and localCopy keep their parsed values.
         */
        public void setExternalId(String externalId) {
            this.externalId = externalId;
        }

        public void setFullSizeURL(String fullSizeURL) {
            this.fullSizeURL = fullSizeURL;
        }

        public void setThumbnailLink(String thumbnailLink) {
            this.thumbnailLink = thumbnailLink;
        }

        @Override
        public String toString() {
            return "CloudImage{" +
                    "externalId='" + externalId + '\'' +
                    ", thumbnailLink='" + thumbnailLink + '\'' +
                    ", fullSizeURL='" + fullSizeURL + '\'' +
                    ", timestamp=" + timestamp +
                    ", hash='" + hash + '\'' +
                    ", localCopy='" + localCopy + '\'' +
                    '}';
        }
    }
}
