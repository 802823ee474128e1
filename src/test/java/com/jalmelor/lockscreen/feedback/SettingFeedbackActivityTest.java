package com.jalmelor.lockscreen.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.jalmelor.lockscreen.server.LocalFileServer;
import com.tormerio.commons.config.ConfigManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackActivityTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private final Uri url = Uri.parse(ConfigManager.getString("", "Application", "Feedback", "Url"));
    private LocalFileServer server;

    /** The stand-in on a free port, and the config's feedback url pointed at it. */
    @Before
    public void startReportServer() throws Exception {
        server = new LocalFileServer(served.getRoot(), 0);
        server.start();
        ConfigManager.getMap("Application", "Feedback").put("Url", "http://127.0.0.1:" + server.getPort() + url.getPath());
    }

    @After
    public void stopReportServer() {
        server.stop();
        ConfigManager.reload();
    }

    /** The stand-in's log once it holds a whole line that starts so, or as it is when the time given ends (null: nothing came). */
    private String received(long millis, String lineStart) throws Exception {
        File log = new File(served.getRoot(), "requests.log");
        String text = null;
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : null;
            if (text != null && text.endsWith("\n") && text.lines().anyMatch(line -> line.startsWith(lineStart))) {
                break;
            }
        }
        return text;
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
        assertNull(received(1000, ""));
    }

    @Test
    public void feedbackWithTextReachesTheReportServer() throws Exception {
        SettingFeedbackActivity activity = send("The clock is too small");

        assertTrue(activity.isFinishing());
        String body = received(10000, "POST " + url.getPath() + " 200 ");
        assertTrue(body, body != null && body.startsWith("POST " + url.getPath() + " 200 ") && body.contains("The clock is too small"));
    }
}
