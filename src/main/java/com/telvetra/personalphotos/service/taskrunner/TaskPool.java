/*
 * Queues tasks at the back or front, cancels them by id, all, or all but one, resizes from a load
 * factor, and reports size and count.
 */
package com.telvetra.personalphotos.service.taskrunner;

public interface TaskPool {
	<T> void submit(Task<T> task);

	<T> void submitFirst(Task<T> task);

	void resetUsingLoadFactor(float loadFactor, boolean isSlowNetwork);

	void cancelAllWithId(int id);

	boolean hasTaskWithId(int id);

	void shutdown();

	int getPoolSize();

	long getTaskCount();

	<T> void cancelAllExcept(Task<T> task);

	void cancelAllTasks();

	void cancelAllWithoutCallback();
}
