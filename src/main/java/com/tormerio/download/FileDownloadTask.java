/*
 * Downloads a URL to a file path through a TempFileDownloadTask and reports completion or failure
 * to one TaskListener, after the base class has notified its own listeners. Two instances count as
 * the same task when both URL and path match.
 */
package com.tormerio.download;

import android.text.TextUtils;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.util.task.AbstractTask;

public class FileDownloadTask extends BaseDownloadTask {

    private TaskListener listener;

    public FileDownloadTask(String url, String filePath) {
        super(new TempFileDownloadTask(url, filePath));
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSucceeded() {
        super.onSucceeded();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected void onFailed(ErrorInfo error) {
        super.onFailed(error);
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public boolean isSameTask(AbstractTask task) {
        // The class check guards the casts below, so an instance of a subclass never matches this
        // class.
        if (getClass() != task.getClass()) {
            return false;
        }

        final TempFileDownloadTask thisDownloadTask = (TempFileDownloadTask) this.task;
        final TempFileDownloadTask thatDownloadTask = (TempFileDownloadTask) ((FileDownloadTask) task).task;
        // TextUtils.equals treats two nulls as equal, so null URLs or paths still compare as the
        // same.
        return TextUtils.equals(thisDownloadTask.url, thatDownloadTask.url)
                && TextUtils.equals(thisDownloadTask.filePath, thatDownloadTask.filePath);
    }

    @Override
    public void release() {
        super.release();
        listener = null;
    }

    public interface TaskListener {

        void onComplete();

        void onError(ErrorInfo error);

    }

}
