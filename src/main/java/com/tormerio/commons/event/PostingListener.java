package com.tormerio.commons.event;

import android.os.Handler;

import com.tormerio.commons.log.Event;

/**
 * Forwards an event to the wrapped listener on the given handler (or the main handler),
 * as long as the listener is still registered for the event name.
 */
class PostingListener implements Listener {
    Handler handler;
    String eventName;
    Listener listener;
    CallbackDispatcher dispatcher;

    @Override
    public void onEvent(String name, final Event event) {
        (handler == null ? CallbackDispatcher.mainHandler : handler).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when the event arrives, so a listener removed in
                // between is not called.
                if (dispatcher.hasListener(eventName, listener)) {
                    listener.onEvent(eventName, event);
                }
            }
        });
    }
}
