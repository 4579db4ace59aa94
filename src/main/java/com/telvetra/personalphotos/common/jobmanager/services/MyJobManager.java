package com.telvetra.personalphotos.common.jobmanager.services;

import android.content.Context;
import android.os.Build;

import com.birbit.android.jobqueue.c.a_2;
import com.birbit.android.jobqueue.d_2;
import com.birbit.android.jobqueue.i_2;
import com.birbit.android.jobqueue.k;
import com.birbit.android.jobqueue.s;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.google.android.gms.common.c_2;

/**
 * Holds three lazily built queues, named "api", "fd" and "on_device", each with its own scheduler
 * service pair.
 */
public class MyJobManager {
    private static MyJobManager INSTANCE;
    final static int THREAD_PRIORITY_ADJUSTMENT = -4;

    private k dbWriteJobManager;
    private k apiJobManager;
    private k faceDetectionJobManager;

    public static MyJobManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MyJobManager();
        }

        return INSTANCE;
    }

    /**
     * Synchronized so concurrent first calls build only one api manager; later calls ignore the
     * context.
     */
    public synchronized k getApiJobManager(Context context) {
        if (apiJobManager == null) {
            final a_2.a_3 builder = new a_2.a_3(context).a("api")
                    .d(1)//seconds wait min
                    .b(1) //min consumer
                    .a(4)//  consumer
                    .c(1)//seconds max load up time
                    ;
            // On Lollipop and later the framework scheduler is used; older devices fall back to
            // the Gcm scheduler only when Play services report 0 (available).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.a(
                        FrameworkJobSchedulerService.createSchedulerFor(context, ApiJobService.class), true);
            } else if (c_2.a().a(context) == 0) { // Play services available
                builder.a(
                        GcmJobSchedulerService.createSchedulerFor(context, ApiGcmJobService.class), true);
            }

            // With neither scheduler attached, the manager is still built but without a scheduler.
            apiJobManager = new k(builder.a());
        }

        return apiJobManager;
    }

    public synchronized k getFaceDetectionJobManager(Context context) {
        if (faceDetectionJobManager == null) {
            // Its minimum consumer count is 0, unlike the other two queues, and it allows at most
            // 2 consumers.
            final a_2.a_3 builder = new a_2.a_3(context).a("fd")
                    .d(1)//seconds wait min
                    .b(0) //min consumer
                    .a(2)//  consumer
                    .c(1)//seconds max load up time
                    ;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.a(
                        FrameworkJobSchedulerService.createSchedulerFor(context, FaceDetectionJobService.class), true);
            } else if (c_2.a().a(context) == 0) { // Play services available
                builder.a(
                        GcmJobSchedulerService.createSchedulerFor(context, FaceDetectionGcmJobService.class), true);
            }

            faceDetectionJobManager = new k(builder.a());
        }

        return faceDetectionJobManager;
    }

    public synchronized k getOnDeviceJobManager(Context context) {
        if (dbWriteJobManager == null) {
            // The queue is named "on_device" though its field is dbWriteJobManager.
            final a_2.a_3 builder = new a_2.a_3(context).a("on_device")
                    .d(1)//seconds wait min
                    .b(1) //min consumer
                    .a(2)//  consumer
                    .c(1)//seconds max load up time
            ;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.a(
                        FrameworkJobSchedulerService.createSchedulerFor(context, OnDeviceJobService.class), true);
            } else if (c_2.a().a(context) == 0) { // Play services available
                builder.a(
                        GcmJobSchedulerService.createSchedulerFor(context, OnDeviceGcmJobService.class), true);
            }

            dbWriteJobManager = new k(builder.a());
        }

        return dbWriteJobManager;
    }

    /**
     * When appendIfInProgress is true, all jobs sharing this job's tags are cancelled first and
     * the new job is added only in the cancel callback.
     */
    public void sendOnDeviceJob(Context context, final i_2 job, boolean appendIfInProgress) {
        final k jobManager = getOnDeviceJobManager(context);
        if (appendIfInProgress) {
            // Tags are required because cancellation matches by tag; an empty tag list would match
            // nothing.
            if (job.getTags() == null || job.getTags().isEmpty()) {
                throw new RuntimeException("Can't cancel a job without tags");
            }

            d_2.a_2 callback = new d_2.a_2() {
                @Override
                public void onCancelled(d_2 cancelResult) {
                    // Adding here, not right away, keeps the new job from being cancelled along
                    // with the old ones.
                    jobManager.a(job);
                }
            };

            jobManager.a(callback, s.ALL, job.getTags().toArray(new String[job.getTags().size()]));
        } else {
            jobManager.a(job);
        }
    }

    /**
     * A null job is ignored; otherwise every job matching all its tags is cancelled, with no
     * further action afterwards.
     */
    public void stopOnDeviceJob(Context context, i_2 job) {
        if (job != null) {
            if (job.getTags() == null || job.getTags().isEmpty()) {
                throw new RuntimeException("Can't cancel a job without tags");
            }

            d_2.a_2 callback = new d_2.a_2() {
                @Override
                public void onCancelled(d_2 cancelResult) {
                }
            };

            getOnDeviceJobManager(context).a(callback, s.ALL, job.getTags().toArray(new String[job.getTags().size()]));
        }
    }
}
