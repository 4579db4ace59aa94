/*
 * Holds the login reply fields: a user id, a user token and an array of behavior values. Gson
 * fills them, and they are read through getters only.
 */
package com.telvetra.personalphotos.service.v3.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A response object - received from server.
 */
@SuppressWarnings("unused")
public class LoginResponse {

    public static final String USER_ID = "userId",
    USER_BEHAVIOR = "userBehavior",
    USER_TOKEN = "userToken";

    @SerializedName(USER_ID) private String  userId;
    /**
     * Parsed from a JSON number array. It is null when the key is absent, and the getter returns
     * the same array instance, not a copy.
     */
    @SerializedName(USER_BEHAVIOR) private float[] userBehavior;
    @SerializedName(USER_TOKEN) private String  userToken;

    public float[] getUserBehavior() {
        return userBehavior;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }
}
