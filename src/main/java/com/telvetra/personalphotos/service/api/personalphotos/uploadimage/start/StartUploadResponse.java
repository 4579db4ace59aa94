/*
 * Holds the server's per-image upload replies, with the success flag inherited. The empty
 * constructor leaves the list null, which is the case for every failed request.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start;

import com.telvetra.personalphotos.service.api.BaseApiResponse;
import com.telvetra.personalphotos.service.v3.model.UploadResponse;

import java.util.List;

public class StartUploadResponse extends BaseApiResponse {
    private List<UploadResponse> responses;

    public StartUploadResponse(){
    }

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public StartUploadResponse(List<UploadResponse> uploadResponses) {
		responses = uploadResponses;
	}

	public List<UploadResponse> getResponses() {
		return responses;
	}
}
