package com.telvetra.personalphotos.service.taskrunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool under TaskRunner: a plain ThreadPoolExecutor whose beforeExecute and
 * afterExecute hooks TaskRunner fills in.
 */
public class TaskExecutor extends ThreadPoolExecutor {

	/**
	 * The rejection handler decides what happens to a task that is submitted after shutdown, or
	 * when the queue and every thread are full.
	 */
	protected TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}
}
