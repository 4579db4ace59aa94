/*
 * On Lollipop and newer, lets the framework job scheduler wake the app into the same on-device
 * queue that MyJobManager hands out, creating the queue from the application context if needed.
 */
package com.telvetra.personalphotos.common.jobmanager.services;

import android.annotation.TargetApi;
import android.os.Build;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OnDeviceJobService extends FrameworkJobSchedulerService {

    @Override
    protected JobManager getJobManager() {
        return MyJobManager.getInstance().getOnDeviceJobManager(getApplicationContext());
    }
}
