/*
 * A Callable with an integer id, cancellation, and hooks around the call; postExecute receives
 * either the result or the throwable.
 */
package com.telvetra.personalphotos.service.taskrunner;

import java.util.concurrent.Callable;

public interface Task<T> extends Callable<T> {
	int getId();

	void cancel();

	void preExecute() throws Exception;

	void postExecute(T result, Throwable t);
}
