/*
 * Shares out task submission among registered TaskSubmitter objects in batches sized by each one's
 * load weighting. Registering recomputes the total weighting and asks the submitter for its first
 * batch. A BatchHolder per submitter counts tasks handed out and tasks reported done through
 * onTaskCompletedOrRemoved, and when the counts meet, the submitter is asked for another batch. A
 * submitter that submits nothing is unregistered.
 */
package com.telvetra.personalphotos.service.taskrunner.load;

import com.telvetra.personalphotos.common.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceLoadCoordinator {
  private static DeviceLoadCoordinator sInstance;
  private Map<TaskSubmitter, BatchHolder> mSubmitters = new ConcurrentHashMap<>();
  private volatile double currentTotalLoad;

  private final static double MAX_WEIGHTED_LOAD = 10.0;
  private final static int MAX_TASKS_PER_SUBMIT = 50;

  public static final String V_LOG_TAG = "DeviceLoadCoordinatorFlow";

  DeviceLoadCoordinator() {

  }

  private void dispatchSubmitter(TaskSubmitter submitter) {
    // The submitter's share of a 50-task batch is its weight over the capped total, truncated.
    // Weight 1 of total 3 gives 16. Once weights sum past 10 the divisor stays 10, so a weight of
    // 5 gets 25 even if others do too.
    int weight = (int) (submitter.getLoadWeighting() / currentTotalLoad * MAX_TASKS_PER_SUBMIT);
    int submitted = submitter.submitTasks(weight);
    if (submitted > 0) {
      if ((submitter != null) && (mSubmitters.get(submitter) != null)) {
        mSubmitters.get(submitter).onTasksSubmitted(submitted);
      }
    } else {
      // A submitter reporting zero or fewer tasks is treated as finished and dropped, which also
      // clears its counters.
      unregisterSubmitter(submitter);
    }
    Logger.v(V_LOG_TAG, "dispatched " + submitter.getClass().getSimpleName() + " submitted " + submitted);
  }

  public static DeviceLoadCoordinator getInstance() {
    if (sInstance == null) {
      sInstance = new DeviceLoadCoordinator();
    }

    return sInstance;
  }

  /**
   * Sums every registered weighting and caps it at 10; registerSubmitter runs it before
   * dispatching so a new submitter's own weight is in the divisor.
   */
  private synchronized void updateLoadFactors() {
    double currentTotalLoad = 0;

    for (TaskSubmitter submitter : mSubmitters.keySet()) {
      currentTotalLoad += submitter.getLoadWeighting();
    }

    this.currentTotalLoad = Math.min(MAX_WEIGHTED_LOAD, currentTotalLoad);
  }

  public void onTaskCompletedOrRemoved(TaskSubmitter submitter) {

    // Completions for submitters that are not registered, for example after unregistering, are
    // ignored.
    if (!mSubmitters.keySet().contains(submitter)) {
      return;
    }

    boolean nextBatch = false;
    BatchHolder batchHolder = mSubmitters.get(submitter);
    Logger.v(V_LOG_TAG, "onTaskCompletedOrRemoved for submitter: " + submitter.getClass().getSimpleName() + " index: " + batchHolder.index.get() + " currentBatchSize: " + batchHolder.batchSize.get());
    nextBatch = batchHolder.onTaskCompleted();

    if (submitter.getClass().toString().contains("FaceDetectionService")) {
      Logger.v("Services", "DeviceLoadCoordinator nextBatch: " + nextBatch);
    }

    if (nextBatch) {
      dispatchSubmitter(submitter);
    }
  }

  public synchronized void registerSubmitter(TaskSubmitter submitter) {
    // Registering twice only refreshes the total load; the first batch is requested only for a new
    // entry.
    final boolean newlyAdded = mSubmitters.containsKey(submitter) == false;
    if (newlyAdded) {
      mSubmitters.put(submitter, new BatchHolder());
      Logger.v(V_LOG_TAG, "registered: " + submitter.getClass().getSimpleName());
    }
    updateLoadFactors();
    if (newlyAdded) {
      dispatchSubmitter(submitter);
    }
  }

  public void resetSubmitter(TaskSubmitter submitter) {
    if (mSubmitters.containsKey(submitter)) {
      mSubmitters.get(submitter).clear();
      Logger.v(V_LOG_TAG, "reset: " + submitter.getClass().getSimpleName());
    }
  }

  public synchronized void unregisterSubmitter(TaskSubmitter submitter) {
    if (mSubmitters.containsKey(submitter)) {
      resetSubmitter(submitter);
      mSubmitters.remove(submitter);
      Logger.v(V_LOG_TAG, "unregistered: " + submitter.getClass().getSimpleName());
    }
    updateLoadFactors();
  }

  private static class BatchHolder {
    private AtomicInteger index = new AtomicInteger();
    private AtomicInteger batchSize = new AtomicInteger();

    public void clear() {
      index.set(0);
      batchSize.set(0);
    }

    boolean onTaskCompleted() {
      boolean nextBatch = false;
      // Returns true exactly when completions reach the submitted count, for example the 25th
      // completion of a 25-task batch, and resets both counters for the next batch.
      if (index.incrementAndGet() == batchSize.get()) {
        batchSize.set(0);
        index.set(0);
        nextBatch = true;
      }
      return nextBatch;
    }

    void onTasksSubmitted(int number) {
      batchSize.addAndGet(number);
    }
  }
}
