/*
 * Base for queued jobs that lets each job choose its retry behavior through a policy given at
 * construction. The job library calls the retry hook whenever a run throws, and the hook passes
 * that decision on to the policy.
 */
package com.telvetra.personalphotos.common.jobmanager;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.Serializable;

public abstract class BaseJob extends Job implements Serializable {

    private RetryPolicy mRetryPolicy;

    protected BaseJob(Params params, RetryPolicy retryPolicy ) {
        super(params);
        mRetryPolicy = retryPolicy;
    }

    /**
     * Delegates the retry decision to the provided policy; returns null when no policy is set.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return mRetryPolicy != null ? mRetryPolicy.shouldReRunOnThrowable(throwable, runCount, maxRunCount) : null;
    }

    /**
     * Extends Serializable because BaseJob is Serializable and keeps the policy as a field, so a
     * job holding a policy can still be serialized.
     */
    public interface RetryPolicy extends Serializable {
        RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount);
    }
}
