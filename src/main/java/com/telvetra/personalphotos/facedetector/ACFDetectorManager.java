/*
 * Keeps a process-wide pool of ACFDetector instances, each paired with an acquired flag in a
 * DetectorHolder. acquireDetector hands out the first free detector or creates a new one, and
 * returnDetector marks it free again. release waits until each detector is free, releases it,
 * empties the pool and marks the manager released; after that, acquiring or returning throws
 * IllegalStateException. The synchronized methods share the manager's monitor, and the per-holder
 * flag is what marks a detector as in use.
 */
package com.telvetra.personalphotos.facedetector;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ACFDetectorManager {

    public static final String TAG = "ACFDetectorManager";

    /**
     * Created lazily on first request and never reset, so after release getInstance keeps
     * returning the same released manager.
     */
    private static ACFDetectorManager INSTANCE;
    /**
     * Grows by one holder whenever every existing detector is in use, and is emptied only by
     * release.
     */
    private List<DetectorHolder> detectorHolders;

    /**
     * Set once by release and never cleared.
     */
    private boolean isReleased = false;

    private void assertNotReleased() {
        if (isReleased) {
            throw new IllegalStateException("ACFDetectorManager already released!");
        }
    }


    private ACFDetectorManager() {
        detectorHolders = new CopyOnWriteArrayList<>();
    }

    public static ACFDetectorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ACFDetectorManager();
        }
        return INSTANCE;
    }

    /**
     * The requester is used only for the log line, so it must be non-null. Example: if the first
     * of two holders is in use, the second holder's detector is marked acquired and returned.
     */
    public synchronized ACFDetector acquireDetector(Context context, Object requester) {
        assertNotReleased();

        Log.d(TAG, "detector acquisition requested by: " + requester.getClass().getSimpleName() + " code: "+requester.hashCode());
        for (DetectorHolder detectorHolder : detectorHolders) {
            if (!detectorHolder.isAcquired()) {
                ACFDetector detector = detectorHolder.getDetector();
                detectorHolder.acquire();
                return detector;
            }
        }
        Log.d(TAG, "no detectors available, creating new detector");
        // Each new holder builds its detector with the default settings.
        DetectorHolder detectorHolder = new DetectorHolder(context.getApplicationContext());
        detectorHolder.acquire();
        detectorHolders.add(detectorHolder);
        Log.d(TAG, "total active detectors: " + detectorHolders.size());
        return detectorHolder.getDetector();
    }

    public boolean isReleased() {
        return isReleased;
    }

    public synchronized void release() {
        Log.d(TAG, "RELEASE CALLED");
        // Waits, polling every 500 ms, until each detector is returned before releasing it, so a
        // detector in use is never freed mid-detection. The wait gives up the lock, so
        // returnDetector can run meanwhile.
        for (int i = 0; i < detectorHolders.size(); i++) {
            DetectorHolder detectorHolder = detectorHolders.get(i);
            boolean locked = false;
            while (!locked) {
                Log.d(TAG, "attempting to acquire detector at: " + i);
                // Succeeds only if the holder is free. The holder then stays marked as acquired,
                // so it cannot be handed out again while the pool is shutting down.
                locked = detectorHolder.acquire();
                if (!locked) {
                    try {
                        // Nothing shown calls notify, so each retry is driven by the 500 ms
                        // timeout. An interruption is only logged, and the loop tries again.
                        wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            detectorHolder.getDetector().release();
        }
        detectorHolders.clear();
        isReleased = true;
    }

    public synchronized void returnDetector(ACFDetector acfDetector) {
        assertNotReleased();
        Log.d(TAG, "return requested");
        for (DetectorHolder detectorHolder : detectorHolders) {
            // Matches by identity. An unknown detector changes nothing, and returning the same
            // detector twice just clears the flag again.
            if (detectorHolder.getDetector() == acfDetector) {
                detectorHolder.unAcquire();
                Log.d(TAG, "detector successfully returned");
            }
        }
    }


    /**
     * Pairs one detector with the flag that marks it as handed out.
     */
    static class DetectorHolder {

        ACFDetector detector;
        private AtomicBoolean isAcquired;

        public DetectorHolder(Context context) {
            detector = new ACFDetector(context.getApplicationContext());
            detector.setFaceDetectorSettings(new FaceDetectorSettings.DefaultBuilder().build());
            isAcquired = new AtomicBoolean(false);
        }

        /**
         * Returns true if this call took the flag, false if it was already taken. The check and
         * the set are separate steps, and in the shown code every caller runs inside the manager's
         * synchronized methods.
         */
        public boolean acquire() {
            boolean result = true;
            if (!isAcquired.get()) {
                isAcquired.set(true);
            } else {
                result = false;
            }
            return result;
        }

        public ACFDetector getDetector() {
            return detector;
        }

        public boolean isAcquired() {
            return isAcquired.get();
        }

        public void unAcquire() {
            isAcquired.set(false);
        }
    }
}
