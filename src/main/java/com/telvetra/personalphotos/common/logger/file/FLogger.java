/*
 * Instance logger that forwards each level call, with its tag, text and optional throwable, to the
 * static FLog method of the same name. Before forwarding, each method passes its level to
 * assertLogger, which does nothing here and is the hook a subclass overrides to check the level.
 * Every method returns 0 whatever FLog does.
 */
package com.telvetra.personalphotos.common.logger.file;

/**
 * super simple logger helper that forwards to FLog.
 */
public class FLogger{

    /**
     * turns android logging on or off in FLog.
     */
    public static void enableAndroidLogging(final boolean enabled){
        // Static, so it switches Android logging in FLog for every caller, not just one instance.
        FLog.enableAndroidLogging(enabled);
    }


    /**
     * Called first in every logging method with that method's level; an override that throws stops
     * the message before it reaches FLog.
     */
    protected void assertLogger(final FLogLevel level){
        //subclasses can override this to check the level
    }

    public int v(final String tag, final String text) {
        assertLogger(FLogLevel.V);
        FLog.v(tag, text);
        return 0;
    }

    public int v(final String tag, final String text, final Throwable e) {
        assertLogger(FLogLevel.V);
        FLog.v(tag, text, e);
        return 0;
    }

    public int d(final String tag, final String text) {
        assertLogger(FLogLevel.D);
        FLog.d(tag, text);
        return 0;
    }

    public int d(final String tag, final String text, final Throwable e) {
        assertLogger(FLogLevel.D);
        FLog.d(tag, text, e);
        return 0;
    }

    public int i(final String tag, final String text) {
        assertLogger(FLogLevel.I);
        FLog.i(tag, text);
        return 0;
    }

    public int i(final String tag, final String text, final Throwable e) {
        assertLogger(FLogLevel.I);
        FLog.i(tag, text, e);
        return 0;
    }

    public int w(final String tag, final String text) {
        assertLogger(FLogLevel.W);
        FLog.w(tag, text);
        return 0;
    }

    public int w(final String tag, final String text, final Throwable e) {
        assertLogger(FLogLevel.W);
        FLog.w(tag, text, e);
        return 0;
    }

    public int e(final String tag, final String text) {
        assertLogger(FLogLevel.E);
        FLog.e(tag, text);
        return 0;
    }

    public int e(final String tag, final String text, final Throwable e) {
        assertLogger(FLogLevel.E);
        FLog.e(tag, text, e);
        return 0;
    }

    /**
     * WTF maps to Log.ASSERT, the highest priority in FLogLevel.
     */
    public int wtf(final String tag, final String text) {
        assertLogger(FLogLevel.WTF);
        FLog.wtf(tag, text);
        return 0;
    }

    public int wtf(final String tag, final String text, final Throwable e) {
        assertLogger(FLogLevel.WTF);
        FLog.wtf(tag, text, e);
        return 0;
    }
}
