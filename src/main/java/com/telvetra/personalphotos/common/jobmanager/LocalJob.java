/*
 * Base for jobs that need no add or cancel hooks, since both are left empty. The tags-only
 * constructor gives top priority and cancels a job on its first failure instead of retrying it.
 */
package com.telvetra.personalphotos.common.jobmanager;

import com.birbit.android.jobqueue.Params;

public abstract class LocalJob extends BaseJob {
    public LocalJob(Params params,RetryPolicy policy) {
        super(params,policy);
    }

    public LocalJob(String... tags) {
        // Priority.VERY_HIGH.ordinal() is 4, the highest value Priority yields.
        super(new Params(Priority.VERY_HIGH.ordinal()).addTags(tags), RetryPolicies.NEVER);
    }

    @Override public void onAdded() {}

    @Override protected void onCancel(int cancelReason, Throwable throwable) {}
}
