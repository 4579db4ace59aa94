/*
 * Shared string and int constants: SharedPreferences keys, Intent extra names, a media folder
 * path, alarm request codes and search limits. Grouped in one place so that writers and readers of
 * the same preference or extra use the same key.
 */
package com.telvetra.personalphotos.core;

public class CoreConstants {

    /**
     * The keys below name values in SharedPreferences; changing a string orphans any value already
     * stored under the old key.
     */
    public final static String PREF_VERSION_CODE = "pref_version_code";
    public final static String PREF_POLL_TIME_STAMP = "poll_ts";
    public final static String PREF_POLL_FAILED = "poll_failed";
    public final static String PREF_POLL_COMPLETE = "poll_complete";
    public final static String PREF_MAKING_POLLING = "PREF_MAKING_POLLING";
    public final static String PREF_WIFI_ONLY = "PREF_WIFI_ONLY";
    public final static String PREF_FIRST_LAUNCH = "PREF_FIRST_LAUNCH";
    public final static String PREF_FIRST_TIME_REQUEST = "PREF_FIRST_TIME_REQUEST";
    public final static String PREF_IS_UPLOAD_FINISHED = "PREF_IS_UPLOAD_FINISHED";
    public final static String PREF_LAST_IMAGE_UPLOAD = "PREF_LAST_IMAGE_UPLOAD";
    public final static String PREF_TOTAL_IMAGES_TEMP_SIZE = "PREF_TOTAL_IMAGES_TEMP_SIZE";
    /**
     * Intent extra keys; the sender and receiver must use the same constant.
     */
    public final static String EXTRA_FIRST_TIME = "EXTRA_FIRSTTIME";
    public final static String EXTRA_POSITION = "EXTRA_POSITION";
    public final static String EXTRA_ALBUM_NAME = "EXTRA_ALBUM_NAME";
    public final static String EXTRA_ALBUM_TITLE = "EXTRA_ALBUM_TITLE";
    public final static String EXTRA_PICTURES = "EXTRA_PICTURES";
    public final static String EXTRA_RECENT = "EXTRA_RECENT";
    public final static String EXTRA_RECOVERING = "EXTRA_RECOVERING";
    public final static String EXTRA_UPDATE_LIST = "EXTRA_UPDATE_LIST";
    public final static String EXTRA_NETWORK_ERROR = "EXTRA_NETWORK_ERROR";
    public final static String EXTRA_ALARM_CODE = "alarm_code";
    /**
     * Path fragment with a leading and trailing slash, ready to be appended to a storage root.
     */
    public final static String WHATS_APP_LOCATION = "/WhatsApp/Media/WhatsApp Images/";
    /**
     * Request and alarm codes; the shown values are all distinct.
     */
    public final static int POLLING_ALARM_REQUEST_CODE = 100;
    public final static int ALARM_GET_CONFIG = 10;
    public final static int ALARM_GET_TAGS = 20;
    public final static int SEARCH_MAX_RANDOM_TAGS = 9;
    public final static int SEARCH_MIN_CHARS = 2;

}
