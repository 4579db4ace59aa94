/*
 * Fixed-size executor that treats each runnable as a TaskPoolImpl.ManagedServiceTask and calls its
 * preExecute and postExecute hooks around execution.
 */
package com.telvetra.personalphotos.service.taskrunner;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

class TaskRunner extends TaskExecutor {

	private static LinkedBlockingDeque<Runnable> blockingQueue = new LinkedBlockingDeque<>();

	protected TaskRunner(int poolSize) {
		// Core and maximum sizes are both poolSize, so the pool stays at a fixed size.
		super(poolSize, poolSize, 1, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
				new CallerRunsPolicy());
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// The cast requires every runnable to be a ManagedServiceTask; any other type throws
		// ClassCastException.
		TaskPoolImpl.ManagedServiceTask task = (TaskPoolImpl.ManagedServiceTask) r;
		task.postExecute();

	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		TaskPoolImpl.ManagedServiceTask task = (TaskPoolImpl.ManagedServiceTask) r;
		task.preExecute();
	}

}
