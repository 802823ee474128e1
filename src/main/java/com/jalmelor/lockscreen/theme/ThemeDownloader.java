package com.jalmelor.lockscreen.theme;

import java.io.File;
import java.io.IOException;

public class ThemeDownloader {

    private ThemeDownloader.DownloadResultListener resultListener;

    /**
     * A null listener is ignored and the previous one stays set.
     */
    public void setResultListener(ThemeDownloader.DownloadResultListener listener) {
        if (listener != null) {
            resultListener = listener;
        }
    }

    public interface DownloadResultListener {
        void downloadSuccess(String url);

        void downloadFailed(String url, String errorMessage);
    }

    /**
     * Writes to a .tmp file first so a partial download never appears under the final name.
     */
    public void download(final String url, final File localFile) {
        if (localFile == null) {
            notifyDownloadFailed(url, "local is NULL");
            return;
        }
        final com.tormerio.commons.a.a_2 task = new com.tormerio.commons.a.a_2(url);
        final File tempFile = new File(localFile.getAbsolutePath() + ".tmp");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            notifyDownloadFailed(url, "temp create failed");
            return;
        }

        task.a(tempFile);

        task.a(new com.tormerio.commons.a.a_2.b_2() {
            @Override
            public void a(com.tormerio.commons.a.a_2 task) {
                if (task.d()) {
                    // The rename result is not checked, so success is reported even if it fails.
                    tempFile.renameTo(localFile);
                    notifyDownloadSuccess(url);
                    com.tormerio.commons.f.e.b("SharpLog","onConnectionFinished:" + task.f());
                } else {
                    com.tormerio.commons.f.e.b("SharpLog","Connection Response Code:" + task.e() + " msg:" + task.f() );

                    notifyDownloadFailed(url, task.f());
                }
            }
            @Override
            public void a(com.tormerio.commons.a.a_2 task, com.tormerio.commons.f.d error) {
                com.tormerio.commons.f.e.b("SharpLog", "onConnectionFailed:" + error);
                notifyDownloadFailed(url, error.toString());
            }

        });

        // Starts the transfer; outcomes come back through the callback above.
        task.b();
    }

    private void notifyDownloadSuccess(String url) {
        if (resultListener != null) {
            resultListener.downloadSuccess(url);
        }
    }
    private void notifyDownloadFailed(String url, String reason) {
        com.tormerio.commons.f.e.d("ThemeDownloader", "failed reason : " + reason);
        if (resultListener != null) {
            resultListener.downloadFailed(url, reason);
        }
    }
}
