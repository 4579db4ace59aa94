/*
 * Lazily builds and caches three job queues, one for API work, one for face detection and one for
 * on-device work, each created on first request and reused afterwards. Each queue gets its own id
 * and consumer thread limits, and where the platform allows, an OS scheduler tied to a matching
 * service class so the OS can wake the app into that same queue. The on-device queue also backs
 * sendOnDeviceJob and stopOnDeviceJob, which select jobs by tag, so every job passed to them for
 * cancelling or replacing must carry at least one tag.
 */
package com.telvetra.personalphotos.common.jobmanager.services;

import android.content.Context;
import android.os.Build;

import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.google.android.gms.common.GoogleApiAvailability;

public class MyJobManager {
    /**
     * Created on the first getInstance call and then returned to every caller, including the
     * scheduler services.
     */
    private static MyJobManager INSTANCE;
    final static int THREAD_PRIORITY_ADJUSTMENT = -4;

    private JobManager dbWriteJobManager;
    private JobManager apiJobManager;
    private JobManager faceDetectionJobManager;

    public static MyJobManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MyJobManager();
        }

        return INSTANCE;
    }

    /**
     * Synchronized so two threads calling at once cannot each build a queue; the first caller's
     * context configures it and later contexts are ignored.
     */
    public synchronized JobManager getApiJobManager(Context context) {
        if (apiJobManager == null) {
            // The ids api, fd and on_device keep the three queues apart; this one keeps one
            // consumer thread alive and grows to four.
            final Configuration.Builder builder = new Configuration.Builder(context).id("api")
                    .consumerKeepAlive(1)//seconds wait min
                    .minConsumerCount(1) //min consumer
                    .maxConsumerCount(4)//  consumer
                    .loadFactor(1)//seconds max load up time
                    ;
            // Lollipop and newer use the framework scheduler through ApiJobService; older devices
            // fall back to GCM only when Play services report success (0), and otherwise no
            // scheduler is set at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.scheduler(
                        FrameworkJobSchedulerService.createSchedulerFor(context, ApiJobService.class), true);
            } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) { // Play services available
                builder.scheduler(
                        GcmJobSchedulerService.createSchedulerFor(context, ApiGcmJobService.class), true);
            }

            apiJobManager = new JobManager(builder.build());
        }

        return apiJobManager;
    }

    public synchronized JobManager getFaceDetectionJobManager(Context context) {
        if (faceDetectionJobManager == null) {
            // A minimum of zero consumers lets this queue hold no threads while idle; at most two
            // detection jobs run at once.
            final Configuration.Builder builder = new Configuration.Builder(context).id("fd")
                    .consumerKeepAlive(1)//seconds wait min
                    .minConsumerCount(0) //min consumer
                    .maxConsumerCount(2)//  consumer
                    .loadFactor(1)//seconds max load up time
                    ;

            // Same scheduler choice as the API queue, but wired to the face-detection service
            // classes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.scheduler(
                        FrameworkJobSchedulerService.createSchedulerFor(context, FaceDetectionJobService.class), true);
            } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) { // Play services available
                builder.scheduler(
                        GcmJobSchedulerService.createSchedulerFor(context, FaceDetectionGcmJobService.class), true);
            }

            faceDetectionJobManager = new JobManager(builder.build());
        }

        return faceDetectionJobManager;
    }

    public synchronized JobManager getOnDeviceJobManager(Context context) {
        if (dbWriteJobManager == null) {
            // One consumer is kept alive and at most two run on-device jobs in parallel.
            final Configuration.Builder builder = new Configuration.Builder(context).id("on_device")
                    .consumerKeepAlive(1)//seconds wait min
                    .minConsumerCount(1) //min consumer
                    .maxConsumerCount(2)//  consumer
                    .loadFactor(1)//seconds max load up time
            ;

            // Same scheduler choice as the other queues, wired to the on-device service classes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.scheduler(
                        FrameworkJobSchedulerService.createSchedulerFor(context, OnDeviceJobService.class), true);
            } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) { // Play services available
                builder.scheduler(
                        GcmJobSchedulerService.createSchedulerFor(context, OnDeviceGcmJobService.class), true);
            }

            dbWriteJobManager = new JobManager(builder.build());
        }

        return dbWriteJobManager;
    }

    /**
     * With appendIfInProgress false, the job is simply queued. With it true, every job carrying
     * all of this job's tags is cancelled first, and the new job is added only from the cancel
     * callback, so it is queued after the cancel completes. For example, a job tagged sync and
     * album7 cancels one tagged sync, album7 and x, but not one tagged only sync.
     */
    public void sendOnDeviceJob(Context context, final Job job, boolean appendIfInProgress) {
        final JobManager jobManager = getOnDeviceJobManager(context);
        if (appendIfInProgress) {
            // Fails fast, since with no tags the cancel step would have nothing to match on.
            if (job.getTags() == null || job.getTags().isEmpty()) {
                throw new RuntimeException("Can't cancel a job without tags");
            }

            CancelResult.AsyncCancelCallback callback = new CancelResult.AsyncCancelCallback() {
                @Override
                public void onCancelled(CancelResult cancelResult) {
                    // Adds the job whatever cancelResult holds, so an empty or partial cancel
                    // still queues it.
                    jobManager.addJobInBackground(job);
                }
            };

            // The tag set is copied into an array because cancelJobsInBackground takes the tags as
            // varargs.
            jobManager.cancelJobsInBackground(callback, TagConstraint.ALL, job.getTags().toArray(new String[job.getTags().size()]));
        } else {
            jobManager.addJobInBackground(job);
        }
    }

    /**
     * Cancels on-device jobs that carry all of this job's tags without adding anything; a null job
     * does nothing and a tagless one throws.
     */
    public void stopOnDeviceJob(Context context, Job job) {
        if (job != null) {
            if (job.getTags() == null || job.getTags().isEmpty()) {
                throw new RuntimeException("Can't cancel a job without tags");
            }

            // The cancel result is not used.
            CancelResult.AsyncCancelCallback callback = new CancelResult.AsyncCancelCallback() {
                @Override
                public void onCancelled(CancelResult cancelResult) {
                }
            };

            getOnDeviceJobManager(context).cancelJobsInBackground(callback, TagConstraint.ALL, job.getTags().toArray(new String[job.getTags().size()]));
        }
    }
}
