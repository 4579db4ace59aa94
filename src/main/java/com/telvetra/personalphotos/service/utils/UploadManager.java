/*
 * Holds process-wide upload progress through a lazily created singleton: an expected total that
 * starts at 1, and a running count of uploaded images that callers increment as uploads finish and
 * can reset through the setter.
 */
package com.telvetra.personalphotos.service.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class UploadManager {
    private static UploadManager instance;
    private boolean isUploading = false;
    volatile int mTotalImagesAmount = 1;
    /**
     * Atomic, so uploads finishing on different threads each add one without losing updates.
     */
    AtomicInteger mTotalUploadedImages = new AtomicInteger(0);

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                // The second check inside the lock stops two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public int getTotalImagesAmount() {
        return mTotalImagesAmount;
    }

    public int getTotalUploadedImages() {
        return mTotalUploadedImages.get();
    }

    public int incrementUploadedImagesCount() {
        return mTotalUploadedImages.incrementAndGet();
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setTotalImagesAmount(int mTotalImagesAmount) {
        this.mTotalImagesAmount = mTotalImagesAmount;
    }

    public void setTotalUploadedImages(int mTotalUploadedImages) {
        this.mTotalUploadedImages.set(mTotalUploadedImages);
    }
}
