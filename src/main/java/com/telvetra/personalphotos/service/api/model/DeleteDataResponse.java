/*
 * Response whose success depends only on the success flag, because validation always passes.
 */
package com.telvetra.personalphotos.service.api.model;

public class DeleteDataResponse extends Response {
    @Override
    public boolean isValidResponse() {
        return true;
    }
}
