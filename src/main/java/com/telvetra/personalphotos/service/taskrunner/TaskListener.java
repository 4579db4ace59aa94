/*
 * Receives a task outcome: a result, a plain failure, a network error, or a throwable.
 */
package com.telvetra.personalphotos.service.taskrunner;

import com.telvetra.personalphotos.service.api.NetworkError;

public interface TaskListener<T> {

	void onSuccess(T t);

	void onFailure();

	void onNetworkError(NetworkError networkError);

	void onError(Throwable throwable);

}
