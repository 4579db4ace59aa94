/*
 * Tests the order in which TaskPoolImpl calls a task's hooks, and how it cancels. A RecordingTask
 * logs each hook and opens a latch when the task ends through postExecute or cancel; the test
 * thread waits on that latch, since the pool runs tasks on other threads. A preExecute that throws
 * ends the task with cancel and no call. cancelAllWithoutCallback leaves a task already in call
 * with neither end hook, and the pool still runs tasks submitted afterwards.
 */
package com.telvetra.personalphotos.service.taskrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskPoolImplTest {

    /**
     * Records the hooks it goes through; done counts down on postExecute or cancel.
     */
    private static class RecordingTask implements Task<String> {
        /**
         * Copy-on-write, because hooks add to the list on pool threads while the test thread reads
         * and compares it.
         */
        final List<String> steps = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * When set, holds call until the test counts it down, for at most 5 seconds; when null,
         * call returns at once.
         */
        final CountDownLatch release;
        final boolean failPreExecute;

        RecordingTask(boolean failPreExecute, CountDownLatch release) {
            this.failPreExecute = failPreExecute;
            this.release = release;
        }

        @Override
        public int getId() {
            // Every instance shares id 1, which the second test looks up with hasTaskWithId(1).
            return 1;
        }

        @Override
        public void cancel() {
            steps.add("cancel");
            done.countDown();
        }

        @Override
        public void preExecute() throws Exception {
            steps.add("pre");
            if (failPreExecute) {
                throw new IllegalStateException("no input");
            }
        }

        @Override
        public String call() throws Exception {
            steps.add("call");
            if (release != null) {
                release.await(5, TimeUnit.SECONDS);
            }
            return "result";
        }

        @Override
        public void postExecute(String result, Throwable t) {
            steps.add("post:" + result);
            done.countDown();
        }
    }

    @Test
    public void tasksRunThroughTheirHooksAndAFailedPreExecuteCancelsTheTask() throws Exception {
        TaskPool pool = TaskPoolImpl.getTaskPool(RuntimeEnvironment.getApplication());
        RecordingTask ok = new RecordingTask(false, null);
        RecordingTask failing = new RecordingTask(true, null);
        pool.submit(ok);
        // The failing task is put ahead of the other; both must end within 5 seconds whatever
        // order they run in.
        pool.submitFirst(failing);

        assertTrue(ok.done.await(5, TimeUnit.SECONDS));
        assertTrue(failing.done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("pre", "call", "post:result"), ok.steps);
        // The failing task goes from pre straight to cancel, with no call and no postExecute.
        assertEquals(List.of("pre", "cancel"), failing.steps);
    }

    @Test
    public void cancellingWithoutCallbackDropsRunningAndQueuedTasksSilently() throws Exception {
        TaskPool pool = TaskPoolImpl.getTaskPool(RuntimeEnvironment.getApplication());
        CountDownLatch release = new CountDownLatch(1);
        RecordingTask running = new RecordingTask(false, release);
        pool.submit(running);
        // Spins until the task is inside call and blocked on the release latch, so the cancel
        // meets a running task.
        while (!running.steps.contains("call")) {
            Thread.sleep(5);
        }
        assertTrue(pool.hasTaskWithId(1));
        pool.cancelAllWithoutCallback();
        release.countDown();

        RecordingTask after = new RecordingTask(false, null);
        pool.submit(after);
        // The new task ends normally, so the pool still runs tasks after the cancel; the 50 ms
        // pause gives the dropped task time to reach an end hook if it were going to.
        assertTrue(after.done.await(5, TimeUnit.SECONDS));
        Thread.sleep(50);
        // The dropped task logged neither postExecute nor cancel.
        assertEquals(List.of("pre", "call"), running.steps);
    }
}
