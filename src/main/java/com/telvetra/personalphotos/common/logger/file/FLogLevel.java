/*
 * Maps each level to its android.util.Log priority; allows(desired) holds when desired is at least
 * as severe, so W allows E but not D.
 */
package com.telvetra.personalphotos.common.logger.file;

import android.util.Log;

public enum FLogLevel {
  V(Log.VERBOSE),
  D(Log.DEBUG),
  I(Log.INFO),
  W(Log.WARN),
  E(Log.ERROR),
  WTF(Log.ASSERT);

  final int logLevel;

  FLogLevel(final int logLevel) {
    this.logLevel = logLevel;
  }

  boolean allows(final FLogLevel desired) {
    return ((desired.logLevel) >= logLevel);
  }
}
