package com.jalmelor.lockscreen.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.tormerio.commons.config.ConfigManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackActivityTest {

    private HttpServer server;
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void startReportServer() throws Exception {
        Uri url = Uri.parse(ConfigManager.getString("", "Application", "Feedback", "Url"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            received.add(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopReportServer() {
        server.stop(0);
    }

    private SettingFeedbackActivity send(String text) {
        SettingFeedbackActivity activity = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(text);
        activity.findViewById(R.id.feed_back_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        SettingFeedbackActivity activity = send("   ");

        assertFalse(activity.isFinishing());
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void feedbackWithTextReachesTheReportServer() throws Exception {
        SettingFeedbackActivity activity = send("The clock is too small");

        assertTrue(activity.isFinishing());
        String body = received.poll(10, TimeUnit.SECONDS);
        assertTrue(body, body != null && body.contains("The clock is too small"));
    }
}
