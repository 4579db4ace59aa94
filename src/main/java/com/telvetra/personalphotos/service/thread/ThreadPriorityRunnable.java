/*
 * Lowers the priority of whichever thread runs it to niceness 12, which stays until something
 * changes it again, then runs the wrapped task if one was given.
 */
package com.telvetra.personalphotos.service.thread;

import android.os.Process;

public class ThreadPriorityRunnable implements Runnable {

    private Runnable wrapped;

    public ThreadPriorityRunnable(Runnable wrapped) {
        this.wrapped = wrapped;
    }


    @Override
    public void run() {
        // lower than the standard background priority
        Process.setThreadPriority(12);
        if (wrapped != null) {
            wrapped.run();
        }
    }
}
