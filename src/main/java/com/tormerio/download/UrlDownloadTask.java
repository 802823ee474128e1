/*
 * Runs one HttpDownloadTask as a TaskBase. Received byte counts become progress fractions, and the
 * HTTP callback ends the task with complete() or fail(); subclasses such as TempFileDownloadTask
 * set their own callback but keep the progress wiring and start and cancel handling.
 */
package com.tormerio.download;

import android.text.TextUtils;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.http.HttpDownloadTask;
import com.tormerio.util.task.TaskBase;

class UrlDownloadTask extends TaskBase {
    protected final HttpDownloadTask download;
    protected final String url;

    UrlDownloadTask(String url) {
        this(new HttpDownloadTask(url));
    }

    protected UrlDownloadTask(HttpDownloadTask download) {
        this.url = download.getUrl();
        this.download = download;

        download.setDataReceivedListener(new HttpDownloadTask.DataReceivedListener() {
            @Override
            public void onDataReceived(HttpDownloadTask task, byte[] bytes, long bytesDownloaded, long bytesTotal) {
                // Progress stays 0 when the total is unknown (zero or negative) and is capped at
                // 1.0, e.g. 512 of 2048 bytes gives 0.25.
                float progress = 0;
                if (bytesTotal > 0) {
                    if (bytesDownloaded >= bytesTotal) {
                        progress = 1.0f;
                    } else {
                        progress = (float) bytesDownloaded / bytesTotal;
                    }
                }

                onProgress(progress);
            }
        });

        download.setCallback(new HttpDownloadTask.HttpDownloadCallback() {

            @Override
            public void onFinished(HttpDownloadTask task) {
                finished = true;
                int statusCode = task.getResponseCode();
                if (task.isSucceeded()) {
                    complete();
                } else {
                    // A finished but unsuccessful download fails with the HTTP status code and an
                    // empty message.
                    fail(new ErrorInfo(statusCode, ""));
                }
            }

            @Override
            public void onFailed(HttpDownloadTask task, ErrorInfo error) {
                fail(error);
            }
        });
    }

    @Override
    protected void onStart() {
        Logger.debug(url);
        if (TextUtils.isEmpty(url)) {
            // An empty URL fails at once with code 404 instead of starting a request.
            fail(new ErrorInfo(404, "url empty"));
        } else {
            download.start();
        }
    }

    @Override
    public void cancel() {
        // Cancels both the task state and the underlying HTTP transfer.
        super.cancel();
        download.cancel();
    }
}
