/*
 * Carries only the inherited success flag that EnableCloudProviderRequest sets.
 */
package com.telvetra.personalphotos.service.api.personalphotos.external_sources;

import com.telvetra.personalphotos.service.api.BaseApiResponse;

public class EnableCloudProviderResponse extends BaseApiResponse {
}
