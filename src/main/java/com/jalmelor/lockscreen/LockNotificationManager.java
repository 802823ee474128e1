/*
 * Lazily builds and caches one notification that opens SettingMainActivity. The singleton keeps
 * the first Context it is given, and the no-argument getInstance returns null until the Context
 * version has run. Below API 18 it makes a bare notification with FLAG_NO_CLEAR. Otherwise it uses
 * createNotification with minimum priority and the launcher icon.
 */
package com.jalmelor.lockscreen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

@SuppressLint("NewApi")
public class LockNotificationManager {
    private static LockNotificationManager instance;
    private Notification notification;
    private Context context;

    /**
     * Only the first call's context is kept; later arguments are ignored.
     */
    public static synchronized LockNotificationManager getInstance(Context context) {
        if (null == instance) {
            instance = new LockNotificationManager(context);
        }
        return instance;
    }

    public static LockNotificationManager getInstance() {
        return instance;
    }

    private LockNotificationManager(Context context) {
        this.context = context;
    }

    public Notification getNotification() {
        // Built once, so later calls return the same object and the string resources are read only
        // the first time.
        if (notification == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                notification = new Notification(0, null, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_NO_CLEAR;
            } else {
                Intent intent = new Intent(context, SettingMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
                // replaces its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Passing -1, null and false makes createNotification skip the timestamp, large
                // icon, ticker, sound and default tone.
                notification = createNotification(context.getString(R.string.notification_foreground_title), context.getString(R.string.notification_foreground_content),
                        null, -1, null, false, Notification.PRIORITY_MIN, R.mipmap.ic_launcher,
                        -1, pendingIntent);
            }
        }
        return notification;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private Notification createNotification(String title, String content, String tickerText, long when, Uri soundUri, boolean useSystemTone, int priority, int smallIconDrawableId, int largeIconDrawableId, PendingIntent pendingIntent) {
        Logger.infoWithTag("LockNotificationMgr", "createNotification(), title = " + title + ", content = " + content + ", ticker = " + tickerText + ", date = " + when + ", sound uri = " + soundUri + ", pending intent = " + pendingIntent);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(smallIconDrawableId);
        // Only positive IDs are decoded, so -1 leaves no large icon.
        if (largeIconDrawableId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconDrawableId));
        }

        if (!TextUtils.isEmpty(tickerText)) {
            builder.setTicker(tickerText);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // A value of 0 or less keeps the builder's own timestamp.
        if (when > 0) {
            builder.setWhen(when);
        }
        if (null != soundUri) {
            builder.setSound(soundUri);
        }
        // Priority is applied only on API 16 and up. From getNotification this branch always runs,
        // because that path needs API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(priority);
        }
        // Uses the deprecated builder method, which is why the deprecation warning is suppressed.
        Notification notification = builder.getNotification();
        // The system default sound is added only when no explicit URI is given and useSystemTone
        // is true.
        if (null == soundUri && useSystemTone) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        return notification;
    }
}
