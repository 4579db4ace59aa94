/*
 * Base for requests run against PpApi: it binds the client type by handing PpApi.class to
 * BaseApiRequest, while each subclass picks its response type.
 */
package com.telvetra.personalphotos.service.api.personalphotos;

import com.telvetra.personalphotos.service.api.BaseApiRequest;
import com.telvetra.personalphotos.service.api.BaseApiResponse;

import java.io.Serializable;

public abstract class AbstractPersonalPhotosRequest<ResponseType extends BaseApiResponse> extends BaseApiRequest<ResponseType, PpApi> implements Serializable {

    public AbstractPersonalPhotosRequest() {
        super(PpApi.class);
    }

}
