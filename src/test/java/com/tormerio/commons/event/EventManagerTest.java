package com.tormerio.commons.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerio.commons.log.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private final List<String> heard = new ArrayList<>();

    private final Listener listener = new Listener() {
        @Override
        public void onEvent(String eventName, Event event) {
            heard.add(eventName + ":" + (event == null ? null : event.getInt("HOUR")));
        }
    };

    @Test
    public void eventSentFromAnotherThreadReachesObserverAddedUnderAnotherName() throws Exception {
        // registered the way WeatherFrame does, sent the way a worker thread does
        EventManager.addObserver("NOTIFICATION_GOTO_EXTREME_WEATHER", listener);
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                EventManager.sendEvent("NOTIFICATION_GOTO_EXTREME_WEATHER", new Event().put("HOUR", 7));
            }
        });
        sender.start();
        while (sender.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("[NOTIFICATION_GOTO_EXTREME_WEATHER:7]", heard.toString());

        EventManager.removeObserver(listener);
        EventManager.sendEvent("NOTIFICATION_GOTO_EXTREME_WEATHER");
        assertEquals(1, heard.size());
    }

    @Test
    public void listenerAddedTwiceUnderOneNameHearsOnceAndOnlyThatName() {
        EventManager.addListener("EVENT_HIDE_BLACK_HOLE", listener);
        EventManager.register("EVENT_HIDE_BLACK_HOLE", listener);
        EventManager.sendEvent("EVENT_BLACK_HOLE_ANIMATION_END");
        EventManager.sendEvent("EVENT_HIDE_BLACK_HOLE");
        assertEquals("[EVENT_HIDE_BLACK_HOLE:null]", heard.toString());
        EventManager.removeListener("EVENT_HIDE_BLACK_HOLE", listener);
    }
}
