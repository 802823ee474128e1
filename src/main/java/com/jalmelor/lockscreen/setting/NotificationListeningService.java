/*
 * Listens for notifications being posted and removed and turns those callbacks into throttled sync
 * calls on NotificationManager. Each callback queues message 100, dropping any one already queued;
 * handling 100 runs an ADD or REMOVE sync and schedules message 101 for 2000 ms later. While 101
 * is pending, new events are delayed by 2000 ms. Binds from other components get a ServiceBinder,
 * which can fetch or cancel notifications without passing on exceptions.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalmelor.lockscreen.lockscreen.NotificationManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListeningService extends NotificationListenerService {
    private final String tag = "NotifyListeningService";
    /**
     * Returned by onBind for every bind whose action is not the system's notification-listener
     * action.
     */
    private final IBinder binder = new ServiceBinder();

    /**
     * Only case 100 does work. Message 101 has no case; it marks a 2000 ms window after a sync.
     * Example: a post at t=0 syncs ADD at once, a removal at 500 is queued for 2500, and a post at
     * 600 replaces it with ADD at 2600.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // This sync covers any events still queued, so they are dropped.
                    removeMessages(100);
                    NotificationListeningService.this.handler.sendEmptyMessageDelayed(101, 2000);

                    // onNotificationPosted sets arg1 to 1; onNotificationRemoved leaves arg1 at
                    // the 0 that Message.obtain gives, which selects REMOVE.
                    if (msg.arg1 == 1) {
                        NotificationManager.getCurrentInstance().syncNotifications(NotificationManager.SyncType.ADD);
                    } else {
                        NotificationManager.getCurrentInstance().syncNotifications(NotificationManager.SyncType.REMOVE);
                    }

                    break;
            }
        }
    };

    public class ServiceBinder extends Binder {
        /**
         * Returns null if the system call throws.
         */
        public StatusBarNotification[] fetchActiveNotifications() {
            StatusBarNotification[] notifications = null;
            try {
                notifications = getActiveNotifications();
            } catch (Exception e) {
                //ignore
            }
            return notifications;
        }

        /**
         * Any exception from the cancel call is swallowed, so callers get no sign that it failed.
         */
        public void cancelNotificationByTag(String pkg, String tag, int id) {
            try {
                cancelNotification(pkg, tag, id);
            } catch (Exception e) {
                //ignore
            }
        }

        public void cancelNotificationByKey(String key) {
            try {
                cancelNotification(key);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        com.tormerio.commons.log.Logger.info(tag, "onBind(), intent action = " + intent.getAction());

        // A system bind with this action must get the framework binder, or the notification
        // callbacks are never delivered. Any other action gets the local binder.
        if ("android.service.notification.NotificationListenerService".equals(intent.getAction())) {
            return super.onBind(intent);
        } else {
            return binder;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The queue checks and sends run as a posted task on the handler's thread, in order with
        // handleMessage.
        handler.post(new Runnable() {
            @Override
            public void run() {
                com.tormerio.commons.log.Logger.info(tag, "onNotificationPosted()");

                Message message = Message.obtain();
                message.what = 100;
                message.arg1 = 1;

                handler.removeMessages(100);
                if (handler.hasMessages(101)) {
                    handler.sendMessageDelayed(message, 2000);
                } else {
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                com.tormerio.commons.log.Logger.info(tag, "onNotificationRemoved()");

                Message message = Message.obtain();
                message.what = 100;
                handler.removeMessages(100);

                if (handler.hasMessages(101)) {
                    handler.sendMessageDelayed(message, 2000);
                } else {
                    handler.sendMessage(message);
                }
            }
        });
    }
}
