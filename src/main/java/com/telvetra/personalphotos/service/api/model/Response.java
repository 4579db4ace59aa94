/*
 * Base for response models, holding a code, an error text and a success flag.
 */
package com.telvetra.personalphotos.service.api.model;

public abstract class Response {
    int responseCode;
    String error;
    boolean success;

    protected abstract boolean isValidResponse();


    public String getError() {
        return error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * True only when the subclass check and the flag both hold; for example, a valid response left
     * with success false reports false.
     */
    public boolean isSuccess(){
        return isValidResponse() && success;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setRequestStatus(final boolean success) {
        this.success = success;
    }

    public void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }
}
