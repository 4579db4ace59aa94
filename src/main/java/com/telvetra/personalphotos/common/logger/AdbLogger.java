/*
 * Adapts ILogger to logcat: each method passes its tag and message unchanged to the
 * android.util.Log call of the same level, with no state, filtering or formatting of its own.
 */
package com.telvetra.personalphotos.common.logger;

import android.util.Log;

/**
 * Logger that writes every level to logcat (adb) through android.util.Log.
 */
public class AdbLogger implements ILogger {

    @Override
    public void e(final String tag, final String message) {
        Log.e(tag, message);
    }

    @Override
    public void e(final String tag, final String message, final Exception ex) {
        // Log.e with an exception adds that exception's stack trace after the message.
        Log.e(tag, message, ex);
    }

    @Override
    public void d(final String tag, final String message) {
        Log.d(tag, message);
    }

    @Override
    public void w(final String tag, final String message) {
        Log.w(tag, message);
    }

    @Override
    public void i(final String tag, final String message) {
        Log.i(tag, message);
    }

    @Override
    public void v(final String tag, final String message) {
        Log.v(tag, message);
    }
}
