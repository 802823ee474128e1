/*
 * Downloads one URL to a local file through HttpDownloadTask. Data is written to a ".tmp" sibling,
 * which is renamed onto the target only after the task succeeds, so partial data never sits at the
 * target path. All results go to a single shared listener.
 */
package com.jalmelor.lockscreen.theme;

import com.tormerio.commons.http.HttpDownloadTask;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

import java.io.File;
import java.io.IOException;

public class ThemeDownloader {

    private ThemeDownloader.DownloadResultListener resultListener;

    public void setResultListener(ThemeDownloader.DownloadResultListener listener) {
        // A null listener is ignored and the previous one is kept. A new listener replaces the old
        // one for downloads already in progress too.
        if (listener != null) {
            resultListener = listener;
        }
    }

    public interface DownloadResultListener {
        void downloadSuccess(String url);

        void downloadFailed(String url, String errorMessage);
    }

    public void download(final String url, final File localFile) {
        if (localFile == null) {
            notifyDownloadFailed(url, "local is NULL");
            return;
        }
        final HttpDownloadTask task = new HttpDownloadTask(url);
        // For example, theme.ttf is first written as theme.ttf.tmp.
        final File tempFile = new File(localFile.getAbsolutePath() + ".tmp");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            notifyDownloadFailed(url, "temp create failed");
            return;
        }

        task.setDownloadFile(tempFile);

        task.setCallback(new HttpDownloadTask.HttpDownloadCallback() {
            @Override
            public void onFinished(HttpDownloadTask task) {
                if (task.isSucceeded()) {
                    // The file is moved into place before success is reported, so listeners can
                    // check for it right away.
                    tempFile.renameTo(localFile);
                    notifyDownloadSuccess(url);
                    Logger.debug("SharpLog","onConnectionFinished:" + task.getResponseMessage());
                } else {
                    Logger.debug("SharpLog","Connection Response Code:" + task.getResponseCode() + " msg:" + task.getResponseMessage() );

                    notifyDownloadFailed(url, task.getResponseMessage());
                }
            }
            @Override
            public void onFailed(HttpDownloadTask task, ErrorInfo error) {
                Logger.debug("SharpLog", "onConnectionFailed:" + error);
                notifyDownloadFailed(url, error.toString());
            }

        });

        task.start();
    }

    private void notifyDownloadSuccess(String url) {
        if (resultListener != null) {
            resultListener.downloadSuccess(url);
        }
    }
    private void notifyDownloadFailed(String url, String reason) {
        // Every failure is logged, even when no listener is set.
        Logger.warn("ThemeDownloader", "failed reason : " + reason);
        if (resultListener != null) {
            resultListener.downloadFailed(url, reason);
        }
    }
}
