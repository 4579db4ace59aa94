package com.telvetra.personalphotos.common.logger.file;

/**
 * super easy to initialize tag-based logger. easiest to use as a member variable:
 *         mLog = new FLoggerTagged(LOG_TAG);
 */
public class FLoggerTagged extends FLoggerWrapTagged {

    /**
     * Each instance wraps its own new FLogger, so it has only the base class's no-op level check.
     */
    public FLoggerTagged(final String tag){
        super(new FLogger(), tag);
    }
}
