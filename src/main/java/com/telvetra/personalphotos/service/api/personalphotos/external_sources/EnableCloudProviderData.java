/*
 * Request body for enabling an external photo source: Gson writes its three fields under
 * snake_case keys, and EnableCloudProviderRequest passes the object to the endpoint unchanged.
 */
package com.telvetra.personalphotos.service.api.personalphotos.external_sources;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnableCloudProviderData implements Serializable {

    /**
     * Codes for the source field; they share their values with PollTagsResponse's provider
     * constants, and the constructor does not check that source is one of them.
     */
    public static final int GOOGLE_DRIVE = 1;
    public static final int DROP_BOX = 2;
    public static final int FACEBOOK = 3;


    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_NAME = "username";
    public static final String SOURCE = "external_source_type";

    @SerializedName(value = ACCESS_TOKEN)
    private String accessToken;
    @SerializedName(value = USER_NAME)
    private String userName;
    @SerializedName(value = SOURCE)
    private int source;

    /**
     * Argument order is userName, accessToken, source, which differs from the order of the fields.
     */
    public EnableCloudProviderData(String userName, String accessToken, int source) {
        this.userName = userName;
        this.accessToken = accessToken;
        this.source = source;
    }

    public String getAccessToken() {
        return this.accessToken;
    }
}
