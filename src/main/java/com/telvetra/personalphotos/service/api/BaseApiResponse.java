/*
 * Serializable base for API responses with an error code, message list and success flag; Gson
 * fills the flag from the JSON key "status". Absent fields stay 0, null and false, and ApiJob
 * treats false as failure.
 */
package com.telvetra.personalphotos.service.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public abstract class BaseApiResponse implements Serializable {

    int errorCode;
    List<String> messages;
    @SerializedName(value = "status")
    boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
