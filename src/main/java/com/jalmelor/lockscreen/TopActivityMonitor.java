/*
 * Polls the foreground app once a second, starting three seconds after startChecking, and
 * dismisses the lock screen as soon as the top activity is neither a camera app nor a calculator
 * app, which also stops the polling. The checking flag gates every reschedule, so stopChecking
 * ends the loop.
 */
package com.jalmelor.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalmelor.lockscreen.lockscreen.LaunchIntentProvider;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.tormerio.commons.log.Logger;

public class TopActivityMonitor {

    /**
     * init replaces this on every call, unlike SystemSettingManager.
     */
    private static TopActivityMonitor instance;
    private Context context;
    private ForegroundAppProvider detector;
    private boolean checking;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 100 drives the poll; a null app info only retries a second later and
                // does not dismiss.
                case 100:
                    ForegroundAppProvider.ForegroundAppInfo appInfo = detector.getTopAppInfo();

                    if (appInfo == null) {
                        if (checking) {
                            sendEmptyMessageDelayed(100, 1000);
                        }
                        break;
                    }
                    String topActivity = appInfo.activityName;
                    Logger.debug("onStartCommand(), top activity = " + topActivity + ", " +
                            "is camera app = " + LaunchIntentProvider.getInstance().isCameraApp(topActivity) + ", " +
                            "is calulator app = " + LaunchIntentProvider.getInstance().isCalculatorApp(topActivity));
                    if (!LaunchIntentProvider.getInstance().isCameraApp(topActivity) &&
                            !LaunchIntentProvider.getInstance().isCalculatorApp(topActivity)) {
                        // stopChecking clears checking here, so the reschedule below is skipped.
                        LockScreenManager.getInstance().dismiss();
                        TopActivityMonitor.getInstance().stopChecking();
                    }
                    if (checking) {
                        sendEmptyMessageDelayed(100, 1000);
                    }
                    break;
            }
        }
    };

    private TopActivityMonitor(Context context) {
        this.context = context;
        this.detector = new ForegroundAppProvider();
    }

    public static void init(Context context) {
        instance = new TopActivityMonitor(context);
    }

    public static TopActivityMonitor getInstance() {
        return instance;
    }

    /**
     * The checking flag makes repeat calls do nothing, so only one poll loop runs; the first check
     * waits 3000 ms.
     */
    public void startChecking() {
        Logger.debug("startChecking(), is checking = " + checking);
        if (!checking) {
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 3000);
            checking = true;
        }
    }

    /**
     * Removes the pending check and clears checking, so a check that is already running does not
     * reschedule.
     */
    public void stopChecking() {
        Logger.debug("startChecking(), is checking = " + checking);
        handler.removeMessages(100);
        checking = false;
    }
}
