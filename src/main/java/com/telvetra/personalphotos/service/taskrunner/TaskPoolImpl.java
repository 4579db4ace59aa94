package com.telvetra.personalphotos.service.taskrunner;

import android.content.Context;

import com.telvetra.personalphotos.common.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Process-wide pool that runs Tasks on a TaskRunner. Each task goes through preExecute, call and
 * postExecute on a pool thread; a task whose preExecute throws is cancelled and not called.
 * Cancelling with callback tells the task through its cancel(); cancelling without callback drops
 * it silently. Either way its postExecute is not called.
 */
public class TaskPoolImpl implements TaskPool {

	private static final String TAG = "TaskPool";
	/**
	 * This is the base size. resetUsingLoadFactor scales it, and getTaskPool uses it unscaled.
	 */
	private static final int DEFAULT_POOL_SIZE = 4;

	private static TaskPoolImpl INSTANCE;

	private final TaskRunner runner;
	/**
	 * Tasks queued or running, in submission order; a task leaves it when it has finished or is
	 * cancelled.
	 */
	private final List<ManagedServiceTask> activeTasks = new ArrayList<>();

	private TaskPoolImpl(int poolSize) {
		runner = new TaskRunner(poolSize);
		// Threads wait on the queue from the start, so a task put at its head by submitFirst is
		// taken without another execute call.
		runner.prestartAllCoreThreads();
	}

	/**
	 * The first call creates the pool, and every later call returns the same instance. The class
	 * lock guards INSTANCE.
	 */
	public static synchronized TaskPool getTaskPool(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TaskPoolImpl(DEFAULT_POOL_SIZE);
		}
		return INSTANCE;
	}

	@Override
	public <T> void submit(Task<T> task) {
		ManagedServiceTask managed = track(task);
		runner.execute(managed);
	}

	@Override
	public <T> void submitFirst(Task<T> task) {
		ManagedServiceTask managed = track(task);
		BlockingQueue<Runnable> queue = runner.getQueue();
		// offerFirst is possible only when the queue is a LinkedBlockingDeque. If the pool is shut
		// down, the queue is another type, or the deque refuses, the task goes through execute at
		// the tail instead.
		if (runner.isShutdown() || !(queue instanceof LinkedBlockingDeque)
				|| !((LinkedBlockingDeque<Runnable>) queue).offerFirst(managed)) {
			runner.execute(managed);
		}
	}

	@Override
	public void resetUsingLoadFactor(float loadFactor, boolean isSlowNetwork) {
		// A slow network gets half the threads, so fewer transfers share it.
		int size = Math.max(1, Math.round(DEFAULT_POOL_SIZE * loadFactor / (isSlowNetwork ? 2 : 1)));
		// The maximum may never fall below the core size. So the maximum is raised first when
		// growing, and the core size is lowered first when shrinking; the wrong order throws
		// IllegalArgumentException.
		if (size > runner.getMaximumPoolSize()) {
			runner.setMaximumPoolSize(size);
			runner.setCorePoolSize(size);
		} else {
			runner.setCorePoolSize(size);
			runner.setMaximumPoolSize(size);
		}
		// This starts threads for a raised core size, so tasks already queued are taken at once.
		runner.prestartAllCoreThreads();
		Logger.d(TAG, "pool size set to " + size);
	}

	@Override
	public void cancelAllWithId(int id) {
		// This iterates a copy because cancel removes entries from activeTasks.
		for (ManagedServiceTask managed : snapshot()) {
			if (managed.task.getId() == id) {
				cancel(managed, true);
			}
		}
	}

	@Override
	public boolean hasTaskWithId(int id) {
		for (ManagedServiceTask managed : snapshot()) {
			if (managed.task.getId() == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void shutdown() {
		// Queued tasks are cancelled first, so runner.shutdown does not go on to run them.
		cancelAllWithoutCallback();
		runner.shutdown();
	}

	@Override
	public int getPoolSize() {
		return runner.getCorePoolSize();
	}

	@Override
	public long getTaskCount() {
		// This is the executor's approximate count of tasks ever scheduled, including finished
		// ones.
		return runner.getTaskCount();
	}

	@Override
	public <T> void cancelAllExcept(Task<T> task) {
		for (ManagedServiceTask managed : snapshot()) {
			// Tasks are compared by identity, not equals.
			if (managed.task != task) {
				cancel(managed, true);
			}
		}
	}

	@Override
	public void cancelAllTasks() {
		for (ManagedServiceTask managed : snapshot()) {
			cancel(managed, true);
		}
	}

	@Override
	public void cancelAllWithoutCallback() {
		for (ManagedServiceTask managed : snapshot()) {
			cancel(managed, false);
		}
	}

	private ManagedServiceTask track(Task<?> task) {
		ManagedServiceTask managed = new ManagedServiceTask(task);
		synchronized (activeTasks) {
			activeTasks.add(managed);
		}
		return managed;
	}

	private void untrack(ManagedServiceTask managed) {
		synchronized (activeTasks) {
			activeTasks.remove(managed);
		}
	}

	private List<ManagedServiceTask> snapshot() {
		synchronized (activeTasks) {
			return new ArrayList<>(activeTasks);
		}
	}

	/**
	 * A queued task is taken off the queue; a running one finishes but its result is dropped.
	 */
	private void cancel(ManagedServiceTask managed, boolean withCallback) {
		// Only the first of cancel and postExecute gets past markDone. So a task gets either its
		// cancel() or its postExecute(), never both, and a repeated cancel does nothing.
		if (!managed.markDone()) {
			return;
		}
		// remove succeeds only while the task is still queued. A running task goes on, and its
		// postExecute later fails markDone.
		runner.remove(managed);
		untrack(managed);
		if (withCallback) {
			managed.task.cancel();
		}
	}

	/**
	 * The runnable that the executor runs for one task. TaskRunner calls preExecute before run and
	 * postExecute after it, on the same pool thread.
	 */
	class ManagedServiceTask implements Runnable {

		private final Task task;
		/**
		 * Guarded by this object's monitor, because cancel runs on any thread.
		 */
		private boolean done;
		private boolean preExecuteFailed;
		private Object result;
		private Throwable error;

		ManagedServiceTask(Task<?> task) {
			this.task = task;
		}

		/**
		 * Ends the task once, by cancel or by completion: true for the first call, false after.
		 */
		synchronized boolean markDone() {
			if (done) {
				return false;
			}
			done = true;
			return true;
		}

		synchronized boolean isDone() {
			return done;
		}

		void preExecute() {
			if (isDone()) {
				return;
			}
			try {
				task.preExecute();
			} catch (Throwable t) {
				Logger.e(TAG, "preExecute failed for " + task + ": " + t);
				preExecuteFailed = true;
				// The task hears about the failure through cancel(), and run() then returns at
				// once.
				cancel(this, true);
			}
		}

		@Override
		public void run() {
			if (isDone() || preExecuteFailed) {
				return;
			}
			try {
				result = task.call();
			} catch (Throwable t) {
				error = t;
			}
		}

		@SuppressWarnings("unchecked")
		void postExecute() {
			// A task cancelled while call() ran ends here with no callback at all.
			if (!markDone()) {
				return;
			}
			untrack(this);
			// When call() threw, result is null and error holds the throwable.
			task.postExecute(result, error);
		}
	}
}
