/*
 * Declares the logging calls a backend supplies: one per level taking a tag and message, plus an
 * error variant that also takes an exception.
 */
package com.telvetra.personalphotos.common.logger;

public interface ILogger {
    public void e(final String tag, final String message);
    public void e(final String tag, final String message, final Exception ex);
    public void d(final String tag, final String message);
    public void w(final String tag, final String message);
    public void i(final String tag, final String message);
    public void v(final String tag, final String message);
}
