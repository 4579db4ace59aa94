/*
 * Callback for ApiJob outcomes, each hook getting the application Context; it extends Serializable
 * so it can be written out along with a job that holds it.
 */
package com.telvetra.personalphotos.service.api;

import android.content.Context;

import java.io.Serializable;

public interface BaseApiCallback<RequestType extends BaseApiRequest> extends Serializable {

    void onApiAdded(Context context, RequestType request);

    void onApiFailure(Context context, RequestType request, String message, int errorCode);

    void onApiSuccess(Context context, RequestType request);

    void onCancel(Context context, int cancelReason, Throwable throwable);

    void onException(Context context, RequestType request, Throwable throwable);

}
