/*
 * Outcome of finishing an image upload, carrying only the inherited fields.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish;

import com.telvetra.personalphotos.service.api.BaseApiResponse;

public class FinishUploadResponse extends BaseApiResponse {
}
