/*
 * Checks that the detector pool's release blocks while a detector is checked out and completes
 * once another thread returns it.
 */
package com.telvetra.personalphotos.facedetector;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The detector pool's release, while another thread still holds a detector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACFDetectorManagerTest {

    @Test
    public void releaseWaitsForADetectorInUseAndEndsOnceItIsReturned() throws Exception {
        ACFDetectorManager manager = ACFDetectorManager.getInstance();
        ACFDetector inUse = manager.acquireDetector(RuntimeEnvironment.getApplication(), this);
        Thread release = new Thread(manager::release);
        release.setDaemon(true);
        release.start();
        // The pause lets release start waiting before the detector comes back, which is the order
        // under test.
        Thread.sleep(200);

        Thread giveBack = new Thread(() -> manager.returnDetector(inUse));
        giveBack.setDaemon(true);
        giveBack.start();
        // The joins are capped at five seconds and the threads are daemons, so a release that
        // never ends fails the assertion instead of hanging the run.
        giveBack.join(TimeUnit.SECONDS.toMillis(5));
        release.join(TimeUnit.SECONDS.toMillis(5));
        assertTrue(manager.isReleased());
    }
}
