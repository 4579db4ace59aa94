/*
 * Drives a paged server poll from one shared instance. poll() schedules a PollingRequest job built
 * from the current poll id, page and page count. onApiSuccess reads each response and then
 * requests the next page at once, starts a new round after the server's delay, or stops. Those
 * three values are saved to default SharedPreferences after each successful response and restored
 * on construction, so a restarted process resumes the round. Each response also goes to an
 * on-device SavePollResponseJob, and the stored poll job id keeps repeated poll() calls from
 * stacking jobs.
 */
package com.telvetra.personalphotos.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.birbit.android.jobqueue.JobStatus;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.services.polling.SavePollResponseJob;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.BaseApiCallback;
import com.telvetra.personalphotos.service.api.personalphotos.poll.PollingRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PollingHelperV3 implements BaseApiCallback<PollingRequest> {
    public static final String PREF_POLL_JOB_ID = "pref_poll_job_id";

    /**
     * Poll delay the server sends to end polling; polling only stops once the local upload flag is
     * also set.
     */
    private static final int END_OF_POLL = -1;
    private static final String PREF_CURR_POLL_ID = "current_poll_id";
    private static final String PREF_LAST_PAGE = "last_page_number";
    private static final String PREF_CURR_NUM_OF_PAGES = "current_number_of_pages";
    public static final String PREF_ME_CLUSTER_ID = "pref_me_cluster_id";
    public static final String PREF_RECEIVED_FIRST_FACE_CLUSTER = "pref_received_first_face_cluster";
    public static final String PREF_SENT_FIRST_TAG_RECEIVED = "pref_sent_first_tag_received";
    public static final String PREF_UPLOAD_START_TIME = "pref_upload_start_time";

    public static final String TAG = PollingHelperV3.class.getSimpleName();
    /**
     * Created on the first getInstance call with the application context, so it does not hold on
     * to any Activity passed in.
     */
    private static PollingHelperV3 INSTANCE = null;


    /**
     * Current poll round, page within it and that round's page count; sent in each request and
     * saved in onApiSuccess.
     */
    private long currentPollId = -1;
    private int currentPage = 0;
    private int numberOfPages = 0;
    /**
     * getMergedClusters returns this map itself, so callers share and can change the same
     * instance.
     */
    private Map<Long, Long> mergedClusters = new HashMap<>();

    public static PollingHelperV3 getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new PollingHelperV3(ctx.getApplicationContext());
        }
        return INSTANCE;
    }

    public Map<Long, Long> getMergedClusters() {
        return mergedClusters;
    }

    /**
     * Pairs an event with a sticky flag so posting can be deferred; postEvent posts on the default
     * EventBus and does nothing for a null event.
     */
    public static class PendingEventHolder {
        Object event;
        boolean isSticky;

        public PendingEventHolder(Object event, boolean isSticky) {
            this.event = event;
            this.isSticky = isSticky;
        }

        public void postEvent() {
            if (event != null) {
                if (isSticky) {
                    EventBus.getDefault().postSticky(event);
                } else {
                    EventBus.getDefault().post(event);
                }
            }
        }
    }


    /**
     * Restores poll state so a new process continues the last round; with nothing saved it starts
     * at poll id -1, page 0 and zero pages.
     */
    private PollingHelperV3(Context ctx) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        currentPollId = pref.getLong(PREF_CURR_POLL_ID, -1L);

        currentPage = pref.getInt(PREF_LAST_PAGE, 0);
        numberOfPages = pref.getInt(PREF_CURR_NUM_OF_PAGES, 0);
    }

    @Override
    public void onApiAdded(Context appContext, PollingRequest result) {

    }

    /**
     * Does nothing, so a failed request schedules no follow-up poll from this class.
     */
    @Override
    public void onApiFailure(Context appContext, PollingRequest result, String errorMessage, int httpReturnCode) {

    }

    @Override
    public void onApiSuccess(Context appContext, PollingRequest result) {

        boolean localUploadComplete = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_local_upload_complete", false);
        Logger.d("PollFlow", "localUploadComplete? " + localUploadComplete + "response: {\n" +
                "nextPollSecs: " + result.getApiResponse().getPollDelay() + "\n" +
                "pollId: " + result.getApiResponse().getPollId() + "\n" +
                "totalPageCount: " + result.getApiResponse().getPages() + "\n" +
                "}");
        // Polling ends only when the server signals the end and local upload has finished;
        // otherwise a new poll is always scheduled, even with END_OF_POLL as the delay.
        if (result.getApiResponse().getPollDelay() == END_OF_POLL && localUploadComplete) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("poll_complete", true).commit();
        } else {
            // Only the first page's response sets the page count for the round.
            if (result.getPageNum() == 0) {
                numberOfPages = result.getApiResponse().getPages();
            }
            // Example with 3 pages: responses for pages 0 and 1 advance currentPage and poll again
            // with no delay; page 2 fails this test, resets the page state and waits the server
            // delay. A page count of 0 also lands in the else branch, since 0 < -1 is false.
            if (result.getPageNum() < numberOfPages - 1) {
                currentPage++;
                poll(appContext, 0, true);
            } else {
                currentPage = 0;
                numberOfPages = 0;
                // A zero poll id keeps the previous round's id.
                if (result.getApiResponse().getPollId() != 0L)
                    currentPollId = result.getApiResponse().getPollId();
                // If the delay is END_OF_POLL while upload is unfinished, -1 seconds becomes -1000
                // ms and poll falls back to 5000 ms.
                poll(appContext, result.getApiResponse().getPollDelay(), true);
            }
            Logger.d("PollFlow", "starting poll from poll response");

        }
        // Runs for every response, including the final one, so its contents are saved whether or
        // not polling continues.
        MyJobManager.getInstance().sendOnDeviceJob(appContext, new SavePollResponseJob(result.getApiResponse()), false);

        // commit writes synchronously, so the updated state is on disk before this callback
        // returns.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putLong(PREF_CURR_POLL_ID, currentPollId);
        editor.putInt(PREF_LAST_PAGE, currentPage);
        editor.putInt(PREF_CURR_NUM_OF_PAGES, numberOfPages);
        editor.commit();
    }

    @Override
    public void onCancel(Context appContext, int errorType, Throwable throwable) {

    }

    @Override
    public void onException(Context appContext, PollingRequest result, Throwable error) {

    }

    /**
     * Public entry points are not from a response, so they send a job only if none is pending; the
     * default delay of 0 sends right away.
     */
    public void poll(final Context appContext) {
        poll(appContext, 0);
    }

    public void poll(final Context appContext, final long delayInSeconds) {
        poll(appContext, delayInSeconds, false);
    }

    /**
     * The next poll asked for by a poll response skips that check, since the stored id is then the
     * id of the job that is still finishing.
     */
    private void poll(final Context appContext, final long delayInSeconds, final boolean fromResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Short pause before reading the stored job id; an interrupt is only printed
                    // and the poll proceeds.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String pollJobId = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).getString(PREF_POLL_JOB_ID, null);
                // Sends when called from a response, when no job id was ever stored, or when the
                // job manager reports the stored id as UNKNOWN; otherwise a poll is still pending
                // and this call does nothing.
                if (fromResponse || pollJobId == null ||
                        MyJobManager.getInstance().getApiJobManager(appContext.getApplicationContext()).getJobStatus(pollJobId) == JobStatus.UNKNOWN) {
                    Logger.d("PollFlow", "sending poll job");
                    PollingRequest pollingRequest = new PollingRequest(currentPollId, currentPage, numberOfPages);
                    long delayInMills = delayInSeconds * 1000;
                    // Negative delays fall back to 5 seconds; zero or more is used as given, e.g.
                    // 30 s becomes 30000 ms.
                    long finalDelay = 5000;
                    if (delayInMills >= 0) {
                        finalDelay = delayInMills;
                    }
                    // The job is not persisted across restarts; the saved poll state is what lets
                    // a later poll() resume instead.
                    ApiJob apiJob = new ApiJob.Builder<PollingRequest>(appContext.getApplicationContext(), pollingRequest, PollingHelperV3.this)
                            .singleInstance(TAG)
                            .priority(Priority.VERY_HIGH)
                            .shouldPersist(false)
                            .startDelay(finalDelay)
                            .retryPolicy(RetryPolicies.TWO_SECONDS_BACKOFF)
                            .build();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).edit();
                    // Stored before the job is added, so a later poll() finds this id and skips
                    // while the job manager still knows it.
                    editor.putString(PollingHelperV3.PREF_POLL_JOB_ID, apiJob.getId()).commit();
                    MyJobManager.getInstance().getApiJobManager(appContext).addJob(apiJob);
                } else {
                    Logger.d("PollFlow", "poll called but job has an instance already");
                }
            }
        }).start();
    }

}
