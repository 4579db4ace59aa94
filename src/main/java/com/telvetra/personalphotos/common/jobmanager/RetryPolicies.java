/*
 * Supplies shared retry policies for jobs: retry at once, never retry, or retry with exponential
 * backoff from either a fixed two-second start delay or one the caller gives. Every policy ignores
 * the throwable and maxRunCount, so the decision never depends on which error occurred. The
 * policies hold no changing state, so one instance can serve many jobs.
 */
package com.telvetra.personalphotos.common.jobmanager;

import com.birbit.android.jobqueue.RetryConstraint;
import com.telvetra.personalphotos.common.jobmanager.BaseJob.RetryPolicy;

public class RetryPolicies {
    private static final long DEFAULT_BACKOFF_IN_MILLIS = 2000; // 2 sec

    public static final RetryPolicy ALWAYS = new AlwaysRetryPolicy();
    public static final RetryPolicy NEVER = new NeverRetryPolicy();

    public static final RetryPolicy TWO_SECONDS_BACKOFF = new TwoSecondsBackOff(DEFAULT_BACKOFF_IN_MILLIS);

    /**
     * Returns a new backoff policy that starts from the given delay instead of the two-second
     * default.
     */
    public static RetryPolicy CUSTOM_BACKOFF(long backOffInMillis){
        return new TwoSecondsBackOff(backOffInMillis);
    }

    //retry with the configured backoff delay
    static class TwoSecondsBackOff implements RetryPolicy {

        /**
         * Despite the class name, this start delay is whatever the constructor received.
         */
        long backOfInMillis;
        public TwoSecondsBackOff(long backOfInMillis) {
            this.backOfInMillis = backOfInMillis;
        }

        @Override
        public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            // The delay doubles with each run: starting from 2000 ms, runs 1, 2 and 3 wait 2000,
            // 4000 and 8000 ms.
            return RetryConstraint.createExponentialBackoff(runCount, backOfInMillis);
        }
    }

    static class AlwaysRetryPolicy implements RetryPolicy {
        @Override
        public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            // Retries right away with no added delay.
            return RetryConstraint.RETRY;
        }
    }

    static class NeverRetryPolicy implements RetryPolicy {
        @Override
        public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            // CANCEL stops the job after its first failure.
            return RetryConstraint.CANCEL;
        }
    }

}
