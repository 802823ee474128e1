/*
 * Constants naming six counters and intervals, from appearance count to auto-dismiss times.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public enum CardKind {
    TYPE_APPEAR_COUNT,
    TYPE_APPEAR_INTERVAL,
    TYPE_CONFLICT_DELAY_TIMES,
    TYPE_INSTALL_INTERVAL,
    TYPE_UNLOCK_TIMES,
    TYPE_AUTO_DISMISS_TIMES
}
