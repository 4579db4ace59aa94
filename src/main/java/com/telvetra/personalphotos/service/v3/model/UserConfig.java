/*
 * Reads two user-level flags from JSON, a minimum version string and a new-user flag, into
 * read-only fields.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UserConfig {

    public static final String MIN_VERSION = "minVersion",
    NEW_USER = "newUser";
    /**
     * The JSON key is "minVersion" but the field and getter say "minimal". The value stays a
     * String, so any version comparison is left to the caller.
     */
    @SerializedName(MIN_VERSION) private String minimalVersion;
    @SerializedName(NEW_USER) private boolean newUser;

    public String getMinimalVersion() {
        return minimalVersion;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
