/*
 * Adapts a wrapped TaskBase download to listener callbacks. Success, failure and progress events
 * from the task framework go to the superclass first, then to whichever listener is set, and
 * subclasses add their own listeners on top.
 */
package com.tormerio.download;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.util.task.AbstractTask;
import com.tormerio.util.task.TaskBase;

public class BaseDownloadTask extends AbstractTask {
    private DataListener dataListener;
    private ProgressListener progressListener;

    protected BaseDownloadTask(TaskBase task) {
        super(task);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected void onSucceeded() {
        super.onSucceeded();
        if (dataListener != null) {
            // Assumes the wrapped task is a UrlDownloadTask; the body is read from its
            // HttpDownloadTask.
            dataListener.onData(((UrlDownloadTask) task).download.getBody());
        }
    }

    @Override
    protected void onFailed(ErrorInfo error) {
        super.onFailed(error);
        if (dataListener != null) {
            dataListener.onError(error);
        }
    }

    @Override
    protected void onProgress(float progress) {
        super.onProgress(progress);
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    @Override
    public void release() {
        // Dropping the listeners on release stops any later event from reaching the caller.
        super.release();
        dataListener = null;
        progressListener = null;
    }

    public interface ProgressListener {

        void onProgress(float progress);

    }

    public interface DataListener {

        void onData(byte[] data);

        void onError(ErrorInfo error);

    }

}
