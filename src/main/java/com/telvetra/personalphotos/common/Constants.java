/*
 * Holds the app-wide literals: preference keys, intent extra names, type codes, search and album
 * settings, image-size limits and logging switches. These are referenced by name elsewhere, so
 * changing a preference key string stops the app from finding values saved under the old key.
 */
package com.telvetra.personalphotos.common;

/**
 * Centralized Constants
 */
public class Constants {

    public static final String PREF_WIFI_ONLY = "pref_over_wifi_only";
    public static final boolean USE_WIFI_DEFAULT = false;
    public static final boolean CONFIG_SHOW_UNTAGGED = false;
    public static final int CONFIG_MAX_PER_ALBUM = 3;

    /**
     * This 100 × 1024 = 102400 byte value is the fallback minimum size in
     * UploadImageCallback.getFileContent; smaller files are uploaded without re-encoding.
     */
    public static final int MIN_IMAGE_PARAMS = 100 * 1024;  //100Kb
    public static final String PREF_FIRST_LAUNCH = "PREF_FIRST_LAUNCH";
    public static final String PREF_HAS_CONFIG = "PREF_HAS_CONFIG";

    public static final String PREF_SHOW_ONBOARDING = "show_onboarding";
    /**
     * Set to true by both upload callbacks once the uploaded total equals the total image count.
     */
    public static final String PREF_DONE_INITIAL_UPLOAD = "init_upload";
    public static final String PREF_CLEARED_SERVER = "cleared_server";
    public static final String PREF_IS_UPLOAD_FINISHED = "PREF_IS_UPLOAD_FINISHED";
    public static final String PREF_CONFIG = "PREF_CONFIG";
    public static final String PREF_DEVICE_ID_DATETIME = "PREF_DEVICE_ID_DATETIME";
    public static final String PREF_MAKING_POLLING = "PREF_MAKING_POLLING";

    //---------------- SEARCH -----------------//
    public static final int SEARCH_SUGGESTIONS_THRESHOLD = 0;
    public static final int SEARCH_RECENT_NUM = 2;
    public static final String PREF_INITIAL_TAGS = "HAS_INIT_TAGS";
    public static final String EXTRA_TAG_NAME = "tag_name";
    public static final String EXTRA_RECENT = "EXTRA_RECENT";
    public static final String EXTRA_FIRST_TIME = "EXTRA_FIRSTTIME";

    //-------------------------------------------//

    public static final int REQUEST_VIEW_IMAGE = 10;
    /**
     * A date pattern made of a month abbreviation, a two-digit day and a four-digit year.
     */
    public static final String BROWSING_DATE_FORMAT = "MMM dd, yyyy";



    public static final String API_KEY = "telvetra-personal";

    public static final String PATH_DIVIDER = ";";

    /**
     * Activity intent extras
     */
    public static final String EXTRA_TOTAL = "total";
    public static final String EXTRA_CURRENT = "current";
    public static final String EXTRA_TYPE = "type";

    /**
     * These type codes are not final, so code elsewhere can reassign them.
     */
    public static int TYPE_PROGRESS_UPDATE = 10;
    public static int TYPE_NETWORK_UPDATE = 20;


    //------------------------------------------------------------
    // FILE LOGGING SETTINGS
    //------------------------------------------------------------
    /**
     * Specifies whether to write logs to file or not. Set to "true" for dump logs, "false" otherwise
     */
    public static final boolean USE_FILE_LOGGER = true;

    public static final String APPS_DEV_KEY = "YOUR_APPS_DEV_KEY";

    public static String IMAGE_DELETED = "image_deleted";
}
