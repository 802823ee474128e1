package com.tormerio.commons.http;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads a URL with a GET on a background thread, into the download file when one is set, else
 * into memory (getBody()). Callbacks run on the Looper of the thread that called start() (the main
 * Looper when it has none); nothing is reported after cancel().
 */
public class HttpDownloadTask {

    private static final int TIMEOUT_MS = 30 * 1000;

    private final String url;
    private File downloadFile;
    private HttpDownloadCallback callback;
    private DataReceivedListener dataReceivedListener;

    private volatile boolean cancelled;
    private int responseCode;
    private String responseMessage;
    private boolean succeeded;
    private ErrorInfo error;
    private byte[] body;

    public HttpDownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
    }

    public void setCallback(HttpDownloadCallback callback) {
        this.callback = callback;
    }

    public void setDataReceivedListener(DataReceivedListener listener) {
        this.dataReceivedListener = listener;
    }

    public void start() {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(handler);
            }
        }, "HttpDownloadTask").start();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * True when the server answered 2xx and the whole body was stored.
     */
    public boolean isSucceeded() {
        return succeeded;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * The failure (code = HTTP status, or -1 for an I/O error); null after success.
     */
    public ErrorInfo getError() {
        return error;
    }

    /**
     * The downloaded bytes when no download file was set.
     */
    public byte[] getBody() {
        return body;
    }

    private void download(Handler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            if (responseCode / 100 == 2) {
                readBody(connection, handler);
                succeeded = !cancelled;
            } else {
                error = new ErrorInfo(responseCode, String.valueOf(responseMessage));
            }
            post(handler, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFinished(HttpDownloadTask.this);
                    }
                }
            });
        } catch (IOException e) {
            Logger.warn("HttpDownloadTask", "download " + url + " failed: " + e);
            error = new ErrorInfo(-1, String.valueOf(e.getMessage()));
            post(handler, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(HttpDownloadTask.this, error);
                    }
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void readBody(HttpURLConnection connection, Handler handler) throws IOException {
        final long total = connection.getContentLength();
        ByteArrayOutputStream memory = null;
        try (InputStream in = connection.getInputStream();
             OutputStream out = downloadFile != null ? new FileOutputStream(downloadFile) : (memory = new ByteArrayOutputStream())) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final byte[] chunk = Arrays.copyOf(buffer, n);
                final long received = done;
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        if (dataReceivedListener != null) {
                            dataReceivedListener.onDataReceived(HttpDownloadTask.this, chunk, received, total);
                        }
                    }
                });
            }
        }
        if (memory != null) {
            body = memory.toByteArray();
        }
    }

    private void post(Handler handler, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    public interface HttpDownloadCallback {
        void onFinished(HttpDownloadTask task);

        void onFailed(HttpDownloadTask task, ErrorInfo error);
    }

    public interface DataReceivedListener {
        void onDataReceived(HttpDownloadTask task, byte[] data, long bytesDownloaded, long bytesTotal);
    }
}
