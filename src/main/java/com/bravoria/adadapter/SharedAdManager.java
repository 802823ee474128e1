package com.bravoria.adadapter;

import com.tormerio.util.task.TaskScheduler;

/**
 * The one scheduler the ad views share for their image and resource downloads.
 */
public class SharedAdManager {
    private static TaskScheduler sharedInstance;

    public static synchronized TaskScheduler getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TaskScheduler(3);
        }
        return sharedInstance;
    }
}
