package com.jalmelor.lockscreen.lockscreen.boost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlackHoleBoostViewTest {

    @Test
    public void boostAnimationEndsByPostingItsEndEvent() {
        final List<String> events = new ArrayList<>();
        Listener listener = new Listener() {
            @Override
            public void onEvent(String eventName, Event event) {
                events.add(eventName);
            }
        };
        EventManager.addListener("EVENT_BLACK_HOLE_ANIMATION_END", listener);
        EventManager.addListener("EVENT_HIDE_BLACK_HOLE", listener);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BlackHoleBoostView view = new BlackHoleBoostView(activity);
            activity.setContentView(view);
            view.playEntranceAnimation();

            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("EVENT_BLACK_HOLE_ANIMATION_END", "EVENT_HIDE_BLACK_HOLE"), events);
        } finally {
            EventManager.removeListener(listener);
        }
    }
}
