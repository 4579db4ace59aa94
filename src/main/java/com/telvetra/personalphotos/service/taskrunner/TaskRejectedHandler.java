/*
 * Handles a runnable that the given TaskExecutor did not accept.
 */
package com.telvetra.personalphotos.service.taskrunner;

public interface TaskRejectedHandler {

	public void rejectedExecution(Runnable r, TaskExecutor executor);
}
