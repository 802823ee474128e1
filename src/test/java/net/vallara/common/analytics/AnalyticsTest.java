package net.vallara.common.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.log.ProcessPreferences;

import net.vallara.common.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{SessionManager.class, ProcessPreferences.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowLog.clear();
    }

    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the Flurry logger's worker thread, running the main looper meanwhile. */
    private boolean waitForLog(String tag, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (logged(tag, text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void flurryEventLoggedOutsideASessionIsCachedAndSentWhenOneStarts() throws Exception {
        Analytics.logEvent("Theme_Applied", "name", "owl");
        assertFalse(logged("FlurryAgent", "event Theme_Applied"));

        Robolectric.buildActivity(HSActivity.class).setup().pause().stop();

        assertTrue(waitForLog("FlurryAgent", "event Theme_Applied {name=owl}"));
        SessionManager.getInstance().endSession();
    }

    @Test
    public void attributionPayloadIsBucketedByClickToInstallTime() throws Exception {
        Map<String, String> payload = new HashMap<>();
        payload.put("af_status", "Non-organic");
        payload.put("media_source", "local_test");
        payload.put("click_time", "2026-01-05 10:00:00.000");
        payload.put("install_time", "2026-01-05 10:00:25.500");

        AppsFlyerLib.getInstance().sendConversionData(payload);

        assertTrue(waitForLog("AppEventsLogger", "clicktoinstall=s_20-30"));
    }
}
