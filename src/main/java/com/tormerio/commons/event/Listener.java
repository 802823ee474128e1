/*
 * Receives each dispatched event's name and its data, which may be null.
 */
package com.tormerio.commons.event;

import com.tormerio.commons.log.Event;

public interface Listener {
    void onEvent(String eventName, Event event);
}
