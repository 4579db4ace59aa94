/*
 * Each of the twelve level methods, with or without a throwable, passes its FLogLevel to log,
 * which decides per call where the line goes: to logcat while enableAndroidLogging(true) is in
 * effect, to the file while Constants.USE_FILE_LOGGER is true, to both, or to neither. Logcat is
 * written first, then the file under the class lock.
 */
package com.telvetra.personalphotos.common.logger.file;

import android.util.Log;

import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.utils.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static file logger: each line is appended to AppUtils.getLogFile() as
 * "time,level,tag,text" when Constants.USE_FILE_LOGGER is on, and is also sent to logcat once
 * android logging is enabled.
 */
public class FLog {

    /**
     * Off until enableAndroidLogging(true), so by default lines go only to the file, if that is
     * on.
     */
    private static boolean sAndroidLogging = false;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized writeToFile.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void enableAndroidLogging(final boolean enabled) {
        sAndroidLogging = enabled;
    }

    public static void v(final String tag, final String text) {
        log(FLogLevel.V, tag, text, null);
    }

    public static void v(final String tag, final String text, final Throwable e) {
        log(FLogLevel.V, tag, text, e);
    }

    public static void d(final String tag, final String text) {
        log(FLogLevel.D, tag, text, null);
    }

    public static void d(final String tag, final String text, final Throwable e) {
        log(FLogLevel.D, tag, text, e);
    }

    public static void i(final String tag, final String text) {
        log(FLogLevel.I, tag, text, null);
    }

    public static void i(final String tag, final String text, final Throwable e) {
        log(FLogLevel.I, tag, text, e);
    }

    public static void w(final String tag, final String text) {
        log(FLogLevel.W, tag, text, null);
    }

    public static void w(final String tag, final String text, final Throwable e) {
        log(FLogLevel.W, tag, text, e);
    }

    public static void e(final String tag, final String text) {
        log(FLogLevel.E, tag, text, null);
    }

    public static void e(final String tag, final String text, final Throwable e) {
        log(FLogLevel.E, tag, text, e);
    }

    public static void wtf(final String tag, final String text) {
        log(FLogLevel.WTF, tag, text, null);
    }

    public static void wtf(final String tag, final String text, final Throwable e) {
        log(FLogLevel.WTF, tag, text, e);
    }

    private static void log(final FLogLevel level, final String tag, final String text, final Throwable e) {
        if (sAndroidLogging) {
            // The level's logLevel is the logcat priority, and a throwable's stack trace is joined
            // after a newline into the same message.
            Log.println(level.logLevel, tag, e == null ? text : text + '\n' + Log.getStackTraceString(e));
        }
        if (Constants.USE_FILE_LOGGER) {
            writeToFile(level, tag, text, e);
        }
    }

    /**
     * Synchronized so lines from several threads never interleave; a file that can't be written
     * drops the line.
     */
    private static synchronized void writeToFile(final FLogLevel level, final String tag, final String text, final Throwable e) {
        File file = AppUtils.getLogFile();
        File dir = file.getParentFile();
        // Missing folders are made first, and if that fails the line is dropped. A null parent
        // means the path has no folder to make.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        PrintWriter writer = null;
        try {
            // Opened in append mode and closed after every line, so earlier lines are kept. Only
            // opening the FileWriter can throw here, because PrintWriter does not throw
            // IOException on its writes.
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println(DATE_FORMAT.format(new Date()) + "," + level.name() + "," + tag + "," + text);
            if (e != null) {
                // The stack trace follows on its own lines, without the time, level and tag
                // prefix.
                e.printStackTrace(writer);
            }
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
