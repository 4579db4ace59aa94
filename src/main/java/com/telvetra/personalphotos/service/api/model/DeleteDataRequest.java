/*
 * Carries the userId for a request whose path is "/user"; no other data is attached.
 */
package com.telvetra.personalphotos.service.api.model;

public class DeleteDataRequest extends Request {
    private String userId;

    @Override
    public String getRequestPath() {
        return "/user";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
