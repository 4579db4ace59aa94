/*
 * Static facade that forwards each level call, with its tag and message, to one shared ILogger
 * taken from AppUtils when the class loads. Every method first checks the IS_LOGGING constant,
 * which is fixed at true, so each call reaches the backend.
 */
package com.telvetra.personalphotos.common.logger;

import com.telvetra.personalphotos.common.utils.AppUtils;

public class Logger {

    /**
     * Public and not final, so another backend can be assigned at runtime, and every static method
     * reads it afresh on each call.
     */
    public static ILogger logger = AppUtils.getLogger();
    private static final boolean IS_LOGGING = true;

    public static void e(final String tag, final String message) {
        if (IS_LOGGING) {
            logger.e(tag, message);
        }
    }

    public static void e(final String tag, final String message, final Exception ex) {
        if (IS_LOGGING) {
            logger.e(tag, message, ex);
        }
    }

    public static void d(final String tag, final String message) {
        if (IS_LOGGING) {
            logger.d(tag, message);

        }
    }

    public static void i(final String tag, final String message) {
        if (IS_LOGGING) {
            logger.i(tag, message);

        }
    }

    public static void v(final String tag, final String message) {
        if (IS_LOGGING) {
            logger.v(tag, message);
        }
    }

    public static void w(final String tag, final String message) {
        if (IS_LOGGING) {
            logger.w(tag, message);
        }
    }
}
