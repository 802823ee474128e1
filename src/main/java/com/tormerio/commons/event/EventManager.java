package com.tormerio.commons.event;

import com.tormerio.commons.log.Event;

/**
 * The app's one event bus: a static facade over a single CallbackDispatcher, so a listener added
 * through any of the add methods hears every event sent under its name.
 */
public class EventManager {

    private static final CallbackDispatcher dispatcher = new CallbackDispatcher();

    public static void addListener(String eventName, Listener listener) {
        dispatcher.addListener(eventName, listener);
    }

    public static void addObserver(String eventName, Listener listener) {
        dispatcher.addListener(eventName, listener);
    }

    public static void register(String eventName, Listener listener) {
        dispatcher.addListener(eventName, listener);
    }

    /**
     * Removes the listener from every event name.
     */
    public static void removeListener(Listener listener) {
        dispatcher.removeListenerFromAll(listener);
    }

    public static void removeListener(String eventName, Listener listener) {
        dispatcher.removeListener(eventName, listener);
    }

    public static void removeObserver(Listener listener) {
        dispatcher.removeListenerFromAll(listener);
    }

    /**
     * Listeners run on the main thread; from another thread this waits until they have run.
     */
    public static void sendEvent(String eventName) {
        dispatcher.dispatchOnMainThread(eventName);
    }

    public static void sendEvent(String eventName, Event data) {
        dispatcher.dispatchOnMainThread(eventName, data);
    }
}
