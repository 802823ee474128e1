package com.jalmelor.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.EventManager;

/**
 * Runs while the locker is enabled: a foreground service that keeps the lock-screen delegate
 * alive and turns the system's screen off/on broadcasts into bus events "ACTION_SCREEN_OFF" /
 * "ACTION_SCREEN_ON" (screen off shows the lock screen).
 */
public class LockService extends Service {

    private static final int NOTIFICATION_ID = 1001;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                EventManager.sendEvent("ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                EventManager.sendEvent("ACTION_SCREEN_ON");
            }
        }
    };

    public static Intent getStartIntent() {
        return new Intent(AppContext.getContext(), LockService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, LockNotificationManager.getInstance(getApplicationContext()).getNotification());

        TopActivityMonitor.init(getApplicationContext());
        LockScreenManager.init(getApplicationContext());
        LockScreenManager.getInstance().startDelegate();
        SystemSettingManager.getInstance().setBrightnessListener(LockScreenManager.getInstance());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        LockScreenManager.getInstance().stopDelegate();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
