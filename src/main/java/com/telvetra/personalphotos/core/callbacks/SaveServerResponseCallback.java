package com.telvetra.personalphotos.core.callbacks;

/**
 * Interface that defines callback for saving service response.
 */
public interface SaveServerResponseCallback {

    /**
     * Saves the response text for specified code.
     * @param code response code
     * @param response response text
     */
    void saveResponse(String code, String response);
}
