/*
 * Wraps a BaseApiRequest in a job-queue job and reports its outcome to an optional
 * BaseApiCallback. The Builder turns priority, grouping, persistence, single-instance tag, start
 * delay and network needs into Params before the job exists. When the queue runs the job, onRun
 * executes the request synchronously and then reads the response the request stored, so those two
 * calls must stay in that order. The callback hears onApiAdded when the job is added, success or
 * failure after a run, and exception or cancel when the queue cancels the job.
 */
package com.telvetra.personalphotos.service.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.jobmanager.BaseJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApiJob<RequestType extends BaseApiRequest> extends BaseJob {

    /**
     * Request and callback are held for the job's lifetime; the callback may be null, and every
     * hook checks for that before calling it.
     */
    private RequestType mApiRequest;
    private BaseApiCallback<RequestType> mApiCallback;


    private ApiJob(Params params, RetryPolicy retryPolicy, RequestType apiRequest, BaseApiCallback<RequestType> callback) {
        super(params, retryPolicy);
        this.mApiRequest = apiRequest;
        this.mApiCallback = callback;
    }

    @Override
    protected int getRetryLimit() {
        // Reports a limit of three to BaseJob's retry handling; the RetryPolicy given to the
        // constructor is passed separately.
        return 3;
    }

    @Override
    public void onAdded() {
        Logger.v("ApiJob", "onAdded");
        Logger.v("ApiJob", "mApiCallback: " + (mApiCallback == null));
        if (mApiCallback != null) {
            mApiCallback.onApiAdded(getApplicationContext(), mApiRequest);
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.v("ApiJob", "onCancel: reason - " + cancelReason + " throwable - " + (throwable != null ? throwable.getMessage() : "") + " obj: " + throwable);
        Logger.v("ApiJob", "mApiCallback: " + (mApiCallback == null));
        if (mApiCallback != null) {
            // A non-null throwable that is not an IOException or subclass goes to onException with
            // the request; a null throwable or any IOException is treated as a plain cancel, which
            // passes the reason instead of the request.
            if (throwable != null && (!IOException.class.isAssignableFrom(throwable.getClass()))) {
                mApiCallback.onException(getApplicationContext(), mApiRequest, throwable);
            } else {
                mApiCallback.onCancel(getApplicationContext(), cancelReason, throwable);
            }
        }
    }

    @Override
    public void onRun() throws Throwable {
        Logger.v("ApiJob", "onRun{ request = " + mApiRequest + " } started");

        // Runs the request on this thread; anything it throws escapes onRun and is left to the job
        // queue's retry and cancel handling.
        mApiRequest.doExecute();

        Logger.v("ApiJob", "onRun{ request = " + mApiRequest + " } completed");

        BaseApiResponse response = mApiRequest.getApiResponse();
        Logger.v("ApiJob", "mApiCallback: " + (mApiCallback == null)
                + " response == null: " + (response == null) + " " + (response != null ? response.isSuccess() : ""));
        if (mApiCallback != null) {
            // Success needs both a stored response and its success flag; a missing response counts
            // as failure rather than raising.
            if (response != null && response.isSuccess()) {
                mApiCallback.onApiSuccess(getApplicationContext(), mApiRequest);
            } else {
                // With no response the callback gets an empty message and code -1; otherwise only
                // the first message is passed, e.g. messages ["a", "b"] with code 404 give ("a",
                // 404), and a null or empty list gives "".
                List<String> messages = response != null ? response.getMessages() : new ArrayList<String>();
                int errorCode = response != null ? response.getErrorCode() : -1;
                mApiCallback.onApiFailure(getApplicationContext(), mApiRequest, messages == null || messages.isEmpty() ? "" : messages.get(0), errorCode);
            }
        }
    }

    public static class Builder<RequestType extends BaseApiRequest> {

        /**
         * Defaults: medium priority, no wifi check, retry policy ALWAYS, zero start delay, and
         * persistence on.
         */
        private Priority mPriority = DEFAULT_PRIORITY;

        /**
         * Whether the job's network requirement follows the user's wifi-only preference.
         */
        private boolean mShouldCheckWifiOnly = DEFAULT_WIFI_ONLY;

        /**
         * The group id for this job.
         */
        private String groupId = null;

        /**
         * If this value is set, it creates a label to identify the job.
         */
        private String singleInstanceTag = null;

        /**
         * Should the job be saved to disk so that it can be persisted between app kills. <br/>
         * Default value is {@code true} so you should explicitly disable it if you don't want to persist the job.
         */
        private boolean mShouldPersist = true;

        /**
         * Retry Policy for the job
         */
        private RetryPolicy mRetryPolicy = DEFAULT_RETRY_POLICY;

        private Context mContext;
        private RequestType mApiRequest;
        private BaseApiCallback<RequestType> mApiCallback;


        /**
         * Request and callback start null here; request(...) must be called before build.
         */
        public Builder(Context context) {
            this(context, null, null);
        }

        public Builder(Context context, RequestType request, BaseApiCallback<RequestType> callback) {
            this.mContext = context;
            this.mApiRequest = request;
            this.mApiCallback = callback;
        }


        static final boolean DEFAULT_SHOULD_PERSIST = true;
        private long mStartDelay = DEFAULT_START_DELAY;
        static final long DEFAULT_START_DELAY = 0L;

        static final boolean DEFAULT_WIFI_ONLY = false;
        static final Priority DEFAULT_PRIORITY = Priority.MEDIUM;

        static final RetryPolicy DEFAULT_RETRY_POLICY = RetryPolicies.ALWAYS;

        public Builder<RequestType> request(RequestType request) {
            this.mApiRequest = request;
            return this;
        }

        public Builder<RequestType> callback(BaseApiCallback<RequestType> callback) {
            this.mApiCallback = callback;
            return this;
        }

        public Builder<RequestType> priority(Priority priority) {
            this.mPriority = priority;
            return this;
        }

        public Builder<RequestType> checksWifiSetting(boolean wifi) {
            this.mShouldCheckWifiOnly = wifi;
            return this;
        }

        public Builder<RequestType> groupBy(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder<RequestType> shouldPersist(boolean shouldPersist) {
            this.mShouldPersist = shouldPersist;
            return this;
        }

        public Builder<RequestType> retryPolicy(RetryPolicy policy) {
            this.mRetryPolicy = policy;
            return this;
        }

        public Builder<RequestType> singleInstance(String singleInstanceTag) {
            this.singleInstanceTag = singleInstanceTag;
            return this;
        }

        public Builder<RequestType> startDelay(long startDelay) {
            this.mStartDelay = startDelay;
            return this;
        }

        /**
         * Fails with IllegalArgumentException when no request was given; a null callback is
         * allowed.
         */
        public ApiJob<RequestType> build() {
            if (mApiRequest == null) {
                throw new IllegalArgumentException("You must provide an api request");
            }

            // Job priority is the enum's ordinal, so the declaration order of Priority sets the
            // numeric ranking.
            Params params = new Params(mPriority.ordinal());

            if (groupId != null) {
                params.groupBy(groupId);
            }
            if (mShouldPersist) {
                params.persist();
            }
            // Every built job requires a network. With the wifi check on, the preference is read
            // once here, so a job built while wifi-only is set keeps requiring an unmetered
            // network even if the setting later changes; the Context is only used on this path.
            if (mShouldCheckWifiOnly) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                if (prefs.getBoolean("pref_over_wifi_only", false)) {
                    params.requireUnmeteredNetwork();
                } else {
                    params.requireNetwork();
                }
            } else {
                params.requireNetwork();
            }
            if (singleInstanceTag != null) {
                params.singleInstanceBy(singleInstanceTag);
            }
            // Delay is in milliseconds, default 0.
            params.delayInMs(mStartDelay);

            return new ApiJob<>(params, mRetryPolicy, mApiRequest, mApiCallback);
        }
    }

}
