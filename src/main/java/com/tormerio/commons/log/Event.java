package com.tormerio.commons.log;

/**
 * Shares its simple name with its superclass, so the superclass is written fully qualified.
 */
public class Event extends com.tormerio.commons.log.Event {
}
