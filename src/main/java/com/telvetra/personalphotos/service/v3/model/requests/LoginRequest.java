/*
 * Carries a login type and a value under the keys "type" and "value", with getters and setters for
 * both.
 */
package com.telvetra.personalphotos.service.v3.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A request object - sent to server.
 */
@SuppressWarnings("unused")
public class LoginRequest {
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String PHONE = "phone";

    @SerializedName(TYPE)  private LoginType type;
    @SerializedName(VALUE) private String value;

    public LoginType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setType(LoginType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * PHONE is the only login type and is written as the lowercase string "phone".
     */
    public enum LoginType {
        @SerializedName(LoginRequest.PHONE) PHONE
    }
}
