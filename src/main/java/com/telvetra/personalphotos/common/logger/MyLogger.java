/*
 * Sets up log4j through LogConfigurator to write to one file in a log folder on external storage,
 * and hands out log4j loggers. getLogger caches one logger per class, and getStartupLogger keeps a
 * single shared logger that it also stores in the same map. Both methods repeat the same setup:
 * create the folder and file if absent, set all levels to ALL with immediate flush, a 5 MB limit
 * and a file appender, then configure before fetching the logger. Both are synchronized on the
 * class, which guards the shared map and field.
 */
package com.telvetra.personalphotos.common.logger;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Level;

public class MyLogger {

    /**
     * Set by the first successful getStartupLogger call and left null after a failed configure, so
     * the next call tries again.
     */
    static org.apache.log4j.Logger startupLogger = null;

    /**
     * Keyed by the class passed in, so a class seen before gets its cached logger back without
     * log4j being configured again.
     */
    private static HashMap<Class,org.apache.log4j.Logger> mLoggers = new HashMap<>();

    /**
     * Resolves to something like "<storage root>/log/file.log", and the configurator's file name
     * below is built to the same path.
     */
    public static String LOG_FILE = Environment.getExternalStorageDirectory().toString() + File.separator + "log" + "/file.log";

    public synchronized static org.apache.log4j.Logger getLogger(Class c) {
        if(mLoggers.containsKey(c)) {
            return mLoggers.get(c);
        } else {
            final LogConfigurator logConfigurator = new LogConfigurator();
            File directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "log");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File logFile = new File(LOG_FILE);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            logConfigurator.setFileName(Environment.getExternalStorageDirectory().toString()
                    + File.separator + "log" + "/file.log");
            logConfigurator.setRootLevel(Level.ALL);
            logConfigurator.setLevel("org.apache", Level.ALL);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            // 1024 * 1024 * 5 = 5,242,880 bytes.
            logConfigurator.setMaxFileSize(1024 * 1024 * 5);
            logConfigurator.setUseFileAppender(true);

            // If configure throws, the exception is swallowed and nothing is cached, so the method
            // falls through to return null and a later call for the same class retries the whole
            // setup.
            try {
                logConfigurator.configure();
                org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(c);
                mLoggers.put(c,logger);
                return logger;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The class argument matters only on the first successful call; after that the same logger is
     * returned whatever class is passed.
     */
    public synchronized static org.apache.log4j.Logger getStartupLogger(Class c) {
        if (startupLogger == null) {
            final LogConfigurator logConfigurator = new LogConfigurator();
            File directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "log");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File logFile = new File(LOG_FILE);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            logConfigurator.setFileName(Environment.getExternalStorageDirectory().toString()
                    + File.separator + "log" + "/file.log");
            logConfigurator.setRootLevel(Level.ALL);
            logConfigurator.setLevel("org.apache", Level.ALL);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            logConfigurator.setMaxFileSize(1024 * 1024 * 5);
            logConfigurator.setUseFileAppender(true);

            try {
                logConfigurator.configure();
                startupLogger = org.apache.log4j.Logger.getLogger(c);
                mLoggers.put(c,startupLogger);
            } catch (Exception e) {
                startupLogger = null;
            }
        }
        return startupLogger;
    }
}
