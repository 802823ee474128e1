package com.tormerio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalmelor.lockscreen.server.LocalFileServer;
import com.tormerio.commons.log.ErrorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFileServer server;
    private String result;

    @Before
    public void startServer() throws Exception {
        File served = folder.newFolder("served");
        Files.write(new File(served, "wallpaper.jpg").toPath(), "wallpaper-bytes".getBytes(StandardCharsets.UTF_8));
        server = new LocalFileServer(served, 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    private void download(String url, File file) throws InterruptedException {
        FileDownloadTask task = new FileDownloadTask(url, file.getAbsolutePath());
        task.setListener(new FileDownloadTask.TaskListener() {
            @Override
            public void onComplete() {
                result = "complete";
            }

            @Override
            public void onError(ErrorInfo error) {
                result = "error " + error.getCode();
            }
        });
        task.execute();
        long deadline = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsTheFileToItsPathThroughATempFile() throws Exception {
        File file = new File(folder.getRoot(), "wallpaper.jpg");
        download(baseUrl() + "/wallpaper.jpg", file);

        assertEquals("complete", result);
        assertEquals("wallpaper-bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(!new File(file.getAbsolutePath() + "_temp").exists());
    }

    @Test
    public void missingFileOnServerReportsTheHttpStatus() throws Exception {
        File file = new File(folder.getRoot(), "none.jpg");
        download(baseUrl() + "/none.jpg", file);

        assertEquals("error 404", result);
        assertTrue(!file.exists());
    }
}
