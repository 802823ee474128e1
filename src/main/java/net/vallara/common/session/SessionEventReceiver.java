package net.vallara.common.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.commons.event.EventManager;

import net.vallara.common.analytics.AnalyticsReporter;

/**
 * Hears SessionManager's session broadcasts in the app's process: the app session starts and ends
 * the analytics session, and the diverse session is passed on to the event bus as
 * hs.diverse.session.SESSION_START / SESSION_END (heard by the ad placements).
 */
public class SessionEventReceiver extends BroadcastReceiver {

    public static final String EVENT_DIVERSE_SESSION_START = "hs.diverse.session.SESSION_START";
    public static final String EVENT_DIVERSE_SESSION_END = "hs.diverse.session.SESSION_END";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("acb.app.session.SESSION_START".equals(action)) {
            AnalyticsReporter.onSessionStart();
        } else if ("acb.app.session.SESSION_END".equals(action)) {
            AnalyticsReporter.onSessionEnd();
        } else if ("acb.diverse.session.SESSION_START".equals(action)) {
            EventManager.sendEvent(EVENT_DIVERSE_SESSION_START);
        } else if ("acb.diverse.session.SESSION_END".equals(action)) {
            EventManager.sendEvent(EVENT_DIVERSE_SESSION_END);
        }
    }
}
