/*
 * Binds a fixed tag to an FLogger so callers pass only text and an optional throwable. Each method
 * supplies the stored tag and forwards to the logger method of the same level. Like FLogger, each
 * call first hands its level to an overridable assertLogger hook that does nothing here, and every
 * method returns 0.
 */
package com.telvetra.personalphotos.common.logger.file;

/**
 * tag-based wrapper around an FLogger.
 */
public class FLoggerWrapTagged {

    /**
     * Held by reference, so a passed-in FLogger subclass with its own level check still runs that
     * check on every forwarded call.
     */
    protected final FLogger logger;
    protected final String tag;

    public FLoggerWrapTagged(final FLogger logger, final String tag){
        // Called before tag and logger are assigned, so a subclass override runs at this point
        // with both fields still null.
        assertLogger(FLogLevel.V);
        this.tag = tag;
        this.logger = logger;
    }

    protected void assertLogger(final FLogLevel level){
        //subclasses can override this to check the level
    }

    public int v(final String text) {
        assertLogger(FLogLevel.V);
        logger.v(tag, text);
        return 0;
    }

    public int v(final String text, final Throwable e) {
        assertLogger(FLogLevel.V);
        logger.v(tag, text, e);
        return 0;
    }

    public int d(final String text) {
        assertLogger(FLogLevel.D);
        logger.d(tag, text);
        return 0;
    }

    public int d(final String text, final Throwable e) {
        assertLogger(FLogLevel.D);
        logger.d(tag, text, e);
        return 0;
    }

    public int i(final String text) {
        assertLogger(FLogLevel.I);
        logger.i(tag, text);
        return 0;
    }

    public int i(final String text, final Throwable e) {
        assertLogger(FLogLevel.I);
        logger.i(tag, text, e);
        return 0;
    }

    public int w(final String text) {
        assertLogger(FLogLevel.W);
        logger.w(tag, text);
        return 0;
    }

    public int w(final String text, final Throwable e) {
        assertLogger(FLogLevel.W);
        logger.w(tag, text, e);
        return 0;
    }

    public int e(final  String text) {
        assertLogger(FLogLevel.E);
        logger.e(tag, text);
        return 0;
    }

    public int e(final String text, final Throwable e) {
        assertLogger(FLogLevel.E);
        logger.e(tag, text, e);
        return 0;
    }

    public int wtf(final String text) {
        assertLogger(FLogLevel.WTF);
        logger.wtf(tag, text);
        return 0;
    }

    public int wtf(final String text, final Throwable e) {
        assertLogger(FLogLevel.WTF);
        logger.wtf(tag, text, e);
        return 0;
    }
}
