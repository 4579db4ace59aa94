/*
 * Response whose success depends only on the flag that the API sets after parsing.
 */
package com.telvetra.personalphotos.service.api.model;

public class UploadCloudPictureResponse extends Response {
    @Override
    protected boolean isValidResponse() {
        return true;
    }
}
