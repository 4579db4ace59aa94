/*
 * Outcome of finishing a face upload, carrying only the inherited fields.
 */
package com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish;

import com.telvetra.personalphotos.service.api.BaseApiResponse;

public class FinishFaceUploadResponse extends BaseApiResponse {
}
