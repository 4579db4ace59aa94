package com.telvetra.personalphotos.common.jobmanager.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.data.db.dao.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Uploads queued while offline make the api queue schedule ApiJobService with the system's job
 * scheduler; the service, started by the system once the network is back, runs the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class JobServicesTest extends ServedLibrary {

    private static void network(Context app, boolean connected) {
        // The arguments are state, type, subtype, whether the network is available, and whether it
        // is connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private static long uploaded(Context app) {
        return DatabaseUtils.longForQuery(DataManager.getInstance(app).getReadableDatabase(),
                "SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3", null);
    }

    @Test
    public void offlineUploadsScheduleTheApiJobServiceWhichRunsTheQueue() throws Exception {
        PhotosApplication app = app();
        app.getCoreServices().getAPI().getConfig(app, true);
        // The config is fetched while the network is still on.
        await("config", () -> app.getCoreServices().hasConfig());
        network(app, false);
        // The broadcast lets the app's connectivity listeners see the change, and idle delivers
        // it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Storage access comes only now: the services the config starts find no photo while the network is on.
        device(library);
        app.getCoreServices().getAPI().startAppServices(app);

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        await("scheduled", () -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = null;
        // Other pending jobs are ignored, and if several match, the last ApiJobService job wins.
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(ApiJobService.class.getName())) {
                job = pending;
            }
        }
        assertNotNull(scheduler.getAllPendingJobs().toString(), job);
        // Any network type, so the job can run as soon as any connection is back.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // Nothing is uploaded while offline.
        assertEquals(0, uploaded(app));

        // The network is back and the system starts the service: the queue runs and tells it the work is done.
        network(app, true);
        // The test starts the service itself, as the system would once the network returns.
        ApiJobService service = Robolectric.buildService(ApiJobService.class).create().get();
        // Only the job id and extras come from the scheduled job; the other arguments are left
        // null or false.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        // True means the work continues in the background and is finished later.
        assertTrue(service.onStartJob(params));
        await("finished", () -> shadowOf(service).getIsJobFinished());
        // All four library photos are uploaded.
        await("all 4 uploaded", () -> uploaded(app) == 4);
    }
}
