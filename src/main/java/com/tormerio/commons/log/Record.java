package com.tormerio.commons.log;

/**
 * Supplies the static call() used by ProcessPreferences to reach the preference provider.
 */
public class Record extends com.tormerio.commons.log.Record {
}
