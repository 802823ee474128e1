/*
 * Downloads into a sibling file with a "_temp" suffix and moves it onto the final path only after
 * the HTTP download succeeds, so a partial body never sits at the final path. An existing final
 * file skips the download.
 */
package com.tormerio.download;

import android.text.TextUtils;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.http.HttpDownloadTask;
import com.tormerio.image.DiskCacheUtils;

import java.io.File;

public class TempFileDownloadTask extends UrlDownloadTask {
    protected final String filePath;
    private String tempFilePath;

    TempFileDownloadTask(String url, String filePath) {
        super(url);
        // An empty path falls back to the MD5-named file in the disk cache, which is itself empty
        // when the URL is empty or no cache directory is available.
        this.filePath = TextUtils.isEmpty(filePath) ? DiskCacheUtils.getCachePath(url) : filePath;

        // add temp file logic
        tempFilePath = this.filePath + "_temp";
        final File tempFile = new File(tempFilePath);
        download.setDownloadFile(tempFile);

        download.setCallback(new HttpDownloadTask.HttpDownloadCallback() {

            @Override
            public void onFinished(HttpDownloadTask task) {
                if (task.isSucceeded()) {
                    File realFile = new File(TempFileDownloadTask.this.filePath);
                    if (tempFile.exists()) {
                        if (realFile.exists()) {
                            // The old file is removed first because File.renameTo does not
                            // overwrite an existing target on every platform.
                            realFile.delete();
                        }
                        tempFile.renameTo(realFile);
                        tempFile.delete();
                    }

                    if (realFile.exists()) {
                        complete();
                    } else {
                        // Success is judged by the final file existing, so a failed rename ends
                        // here with code -1000.
                        fail(new ErrorInfo(-1000, ""));
                    }
                } else {
                    fail(task.getError());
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
        // A download already finished at the final path completes the task without a network
        // request.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            complete();
        } else {
            super.onStart();
        }
    }
}
