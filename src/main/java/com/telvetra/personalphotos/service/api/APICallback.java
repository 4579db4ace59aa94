/*
 * Callback receiving one API task outcome: exception, success, failure reason, or network error.
 */
package com.telvetra.personalphotos.service.api;

public interface APICallback<T> {

	void onException(Throwable t);

	void onAPISuccess(T response);

	void onAPIFailure(FailureResponse failureResponse);

	void onNetworkFailure(NetworkError error);

}
