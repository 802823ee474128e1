/*
 * Keeps one shared instance that collects notifications from a bound notification-listener service
 * and builds the card list for the lock screen. The constructor binds to
 * NotificationListeningService when SystemUtils.isAccessibilityServiceEnabled reports true. It
 * also registers content observers so that later settings changes rebind the service or open a
 * pending guide activity. Notifications enter through onNotificationPosted, or through
 * syncNotifications, which rebuilds the list from the service's active notifications. Both paths
 * filter through isNotificationAllowed and track playing music in musicInfo. getLockItems merges
 * the notification cards with guide, music and charging cards, while the removal methods cancel
 * notifications at the system and tell changeListener; the notifications list is guarded by
 * synchronized blocks on itself.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingEventHandler;
import com.jalmelor.lockscreen.lockscreen.guide.AdCard;
import com.jalmelor.lockscreen.lockscreen.guide.ChargingCard;
import com.jalmelor.lockscreen.lockscreen.guide.GuideInfo;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.jalmelor.lockscreen.lockscreen.guide.NotificationCard;
import com.jalmelor.lockscreen.setting.FirstLaunchActivity;
import com.jalmelor.lockscreen.setting.NotificationActivity;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class NotificationManager implements Listener {
    /**
     * Passed to syncNotifications to decide when a sync counts as a change. Every type reports one
     * when a post time newer than lastPostTime appears, and REMOVE also reports one when the
     * rebuilt list is shorter than before.
     */
    public enum SyncType {
        ADD,
        REMOVE,
        SYNC,
    }

    /**
     * 通知发生变化时的回调
     */
    public interface NotificationChangeListener {
        /**
         * The posting and sync paths pass true; clearing, removal and charging dismissal pass
         * false.
         */
        void onNotificationsChanged(boolean shouldAddAsLast);
    }

    /**
     * Called only when the current musicInfo has non-null text.
     */
    public interface MusicInfoListener {
        void onMusicChanged(MusicInfo info);
    }

    /**
     * 上次添加通知的时间
     */
    private long lastPostTime = 0;
    /**
     * 单例
     */
    private static NotificationManager instance;
    /**
     * 通知
     */
    private List<NotificationCard> notifications;
    /**
     * 监听Notification Listener开启状态
     */
    private ContentObserver listenerObserver;
    /**
     * Notification通知事件监听器
     */
    private NotificationListeningService.ServiceBinder notificationClient;
    /**
     * 监听系统设置项，设置改变后回调来显示下一个Activity
     */
    private ContentObserver settingsObserver;
    /**
     * 充电是否显示
     */
    private boolean chargingShown = false;
    /**
     * Gates the charging ad card in getLockItems. It starts true, is cleared by dismissCharging
     * and by setChargingShown(false), and is set again when charging goes from hidden to shown.
     */
    private boolean chargingSetShown = true;
    /**
     * Adc是否已经被添加
     */
    private boolean chargingAdded = false;

    /**
     * 需要打开下一个
     */
    private int pendingGuideType = 0;

    /**
     * Kept for the singleton's lifetime and used for binding, content observers and starting
     * activities, which is why the activity intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Created with no explicit Looper, so it binds to the constructing thread's Looper;
     * settingsObserver callbacks are delivered there.
     */
    private Handler handler;
    /**
     * 通知监听
     */
    private ServiceConnection serviceConnection;
    /**
     * Holds a single listener; setChangeListener replaces any earlier one.
     */
    private NotificationChangeListener changeListener;
    /**
     * Reused across posts and syncs through init or mergeFrom; reset to null when the lock screen
     * hides.
     */
    private MusicInfo musicInfo;//music info
    private MusicInfoListener musicListener;

    /**
     * Registered in the constructor for only the hide-lock-screen event. Dropping musicInfo makes
     * the next music notification build a fresh MusicInfo instead of updating the old one.
     */
    @Override
    public void onEvent(String eventName, Event event) {
        if (TextUtils.equals(eventName, "notification_event_hide_lock_screen")) {
            musicInfo = null;
        }
    }

    /**
     * Only getInstance calls this, so the service binding and observer registration happen once
     * per process.
     */
    private NotificationManager(Context context) {
        this.handler = new Handler();
        this.context = context;
        notifications = new CopyOnWriteArrayList<NotificationCard>();
        // On connect, the binder is stored and a full sync runs at once so the list matches the
        // current notifications. On disconnect, the client is cleared, which makes sync only log a
        // warning and turns the cancel calls into no-ops.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.info("NotificationMgrTag", "onServiceDisconnected");
                notificationClient = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof NotificationListeningService.ServiceBinder) {
                    notificationClient = (NotificationListeningService.ServiceBinder) service;
                    syncNotifications(SyncType.SYNC);
                }
            }
        };

        // Watches the enabled_notification_listeners setting and acts only while no client is
        // bound. bound keeps the last bindService result, so unbindService is tried only after a
        // bind succeeded; any exception from it is ignored.
        listenerObserver = new ContentObserver(new Handler()) {
            boolean bound = false;

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Logger.info("notify onChange " + selfChange);
                if (notificationClient == null) {
                    if (SystemUtils.isAccessibilityServiceEnabled(NotificationManager.this.context)) {
                        bound = NotificationManager.this.context.bindService(
                                new Intent(NotificationManager.this.context, NotificationListeningService.class),
                                serviceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        if (bound) {
                            try {
                                NotificationManager.this.context.unbindService(serviceConnection);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };

        // Each change of an observed key copies the enabled state into prefs. If a guide is
        // pending and the permission is now on, it launches the next screen and resets
        // pendingGuideType so the launch happens only once.
        settingsObserver = new ContentObserver(handler) {
            @Override
            @SuppressLint("InflateParams")
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LockScreenPrefs.setNotificationEnabled(SystemUtils.isAccessibilityServiceEnabled(NotificationManager.this.context));

                if (pendingGuideType != 0) {
                    if (SystemUtils.isAccessibilityServiceEnabled(NotificationManager.this.context)) {
                        // A pending type of 2 opens the settings main screen and then
                        // NotificationActivity on top of it; any other nonzero type opens
                        // FirstLaunchActivity.
                        if (2 == pendingGuideType) {
                            Intent settingIntent = new Intent(NotificationManager.this.context, SettingMainActivity.class);
                            settingIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_NEW_TASK);
                            NotificationManager.this.context.startActivity(settingIntent);

                            Intent intent = new Intent(NotificationManager.this.context, NotificationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            NotificationManager.this.context.startActivity(intent);

                            ResultReporter.reportWithKey(236, "FROM", "Grant", true);
                        } else {
                            Intent guideIntent = new Intent(NotificationManager.this.context, FirstLaunchActivity.class);
                            guideIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_NEW_TASK);
                            NotificationManager.this.context.startActivity(guideIntent);

                            ResultReporter.reportWithKey(236, "FROM", "FirstOpen", true);
                        }
                        // The reset sits inside the enabled branch, so while the permission is
                        // still off the pending type survives and a later change can still fire.
                        pendingGuideType = 0;
                    }
                }
            }
        };
        // Notification listener services exist from API 18, so older devices neither bind nor
        // watch the listener setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (SystemUtils.isAccessibilityServiceEnabled(context)) {
                context.bindService(
                        new Intent(context, NotificationListeningService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("enabled_notification_listeners"),
                    false, listenerObserver);
        }

        // Unlike the listener observer, settingsObserver is registered on every API level, once
        // for each key returned by getAccessibilitySettingKeys.
        for (String key : SystemUtils.getAccessibilitySettingKeys()) {
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(key),
                    false,
                    settingsObserver);
        }

        EventManager.addListener("notification_event_hide_lock_screen", this);
    }

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized NotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static NotificationManager getCurrentInstance() {
        return instance;
    }

    /**
     * Syncs first on API 18+ so the cards are fresh. Because later items are inserted at index 0,
     * the final order is guide, music, charging card, the notifications in list order, then the ad
     * card last. For example, with all present and notifications N1 and N2, the result is [guide,
     * music, ChargingCard, N1, N2, ad].
     */
    public List<GuideInfo> getLockItems() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            syncNotifications(SyncType.SYNC);
        }
        List<GuideInfo> result = new ArrayList<GuideInfo>();
        result.addAll(notifications);
        if (chargingSetShown && LockScreenPrefs.isSpeedCharging()) {

            AdCard adcard = ChargingEventHandler.getInstance().getChargeHandler();
            if (adcard != null) {
                result.add(adcard);
                chargingAdded = true;
            }
        }
        if (chargingShown && LockScreenPrefs.isSpeedCharging()) {
            result.add(0, new ChargingCard());
        }

        if (musicInfo != null) {
            result.add(0, musicInfo);
        }

        GuideInfo guideInfo = GuideManager.getInstance().getGuide();
        if (guideInfo != null) {
            Logger.debug("guide_log", "notification manager fetched a guide of " + guideInfo.getType().toString());
            result.add(0, guideInfo);
        }

        return result;
    }

    /**
     * 清除所有通知
     */
    public void clearNotifications() {
        // Each card is cancelled at the system by key when summary holds one on API 21+, or
        // otherwise by package, tag and id. The local list is cleared even when no client is
        // bound, and the listener is called outside the lock.
        synchronized (notifications) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                for (NotificationCard info : notifications) {
                    if (notificationClient != null) {
                        if (TextUtils.isEmpty(info.summary) || Build.VERSION.SDK_INT < Build
                                .VERSION_CODES.LOLLIPOP) {
                            notificationClient.cancelNotificationByTag(info.packageName, info.tag, info.notificationId);
                        } else {
                            notificationClient.cancelNotificationByKey(info.summary);
                        }
                    }
                }
            }
            notifications.clear();
        }
        if (changeListener != null) {
            changeListener.onNotificationsChanged(false);
        }
    }

    /**
     * 移除通知
     */
    public void removeNotification(NotificationCard notificationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationCard info = null;
            synchronized (notifications) {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop
                // does not throw ConcurrentModificationException.
                for (NotificationCard item : notifications) {
                    if (notificationInfo.equals(item)) {
                        notifications.remove(item);
                        info = item;
                    }
                }
            }
            if (info != null) {
                if (notificationClient != null) {
                    if (TextUtils.isEmpty(info.summary) || Build.VERSION.SDK_INT < Build
                            .VERSION_CODES.LOLLIPOP) {
                        notificationClient.cancelNotificationByTag(info.packageName, info.tag, info.notificationId);
                    } else {
                        notificationClient.cancelNotificationByKey(info.summary);
                    }
                }
            } else {
                Logger.warn("remove notification not match: " + "pkg == " + notificationInfo.packageName + "  title == " + notificationInfo.title + "  text == " + notificationInfo.text);
            }
            if (changeListener != null) {
                changeListener.onNotificationsChanged(false);
            }
        } else {
            String targetName = notificationInfo.getTargetName();
            removeNotificationsByPackage(targetName);
        }
    }

    /**
     * 移除指定包名的通知
     */
    public void removeNotificationsByPackage(String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationCard matchedInfo = null;
            synchronized (notifications) {
                for (NotificationCard info : notifications) {
                    if (info.packageName.equals(pkgName)) {
                        notifications.remove(info);
                        matchedInfo = info;
                    }
                }
            }
            if (matchedInfo != null) {
                if (notificationClient != null) {
                    if (TextUtils.isEmpty(matchedInfo.summary) || Build.VERSION.SDK_INT < Build
                            .VERSION_CODES.LOLLIPOP) {
                        notificationClient.cancelNotificationByTag(matchedInfo.packageName, matchedInfo.tag, matchedInfo.notificationId);
                    } else {
                        notificationClient.cancelNotificationByKey(matchedInfo.summary);
                    }
                }
            }
            if (changeListener != null) {
                changeListener.onNotificationsChanged(false);
            }
        } else {
            boolean changed = false;
            synchronized (notifications) {
                for (NotificationCard info : notifications) {
                    if ((info.launchComponent != null && info.launchComponent.toString().equals(pkgName))|| info.packageName.equals(pkgName)) {
                        notifications.remove(info);
                        changed = true;
                    }
                }
            }
            if (changed && changeListener != null) {
                changeListener.onNotificationsChanged(false);
            }
        }
    }

    /**
     * 去除充电广告
     */
    public void dismissCharging(AdCard chargeHandler) {
        chargingSetShown = false;
        chargingAdded = false;
        if (chargeHandler == null) {
            chargeHandler = ChargingEventHandler.getInstance().getChargeHandler();
        }
        if (chargeHandler != null) {
            if (chargeHandler.getPresenter() != null) {
                chargeHandler.getPresenter().onHide();
            }
        }
        if (changeListener != null) {
            changeListener.onNotificationsChanged(false);
        }
    }

    /**
     * 设置充电图片是否显示
     */
    public void setChargingShown(boolean shown) {
        Logger.info("charging set is show charging" + shown);
        if (shown && !chargingShown) {
            chargingSetShown = true;
        }
        if (!shown) {
            chargingSetShown = false;
        }
        chargingShown = shown;
    }

    /**
     * 默认打开是true
     */
    public void setChargingSetShown(boolean chargingSetShown) {
        this.chargingSetShown = chargingSetShown;
    }

    /**
     * Read by settingsObserver, where 0 means no pending guide.
     */
    public void setPendingGuideType(int pendingGuideType) {
        this.pendingGuideType = pendingGuideType;
    }

    /**
     * The checks run in order and the first failure returns false. The flags mask rejects ongoing,
     * no-clear and foreground notifications. The package must be a notify package or a default
     * package, and the post time must be at or after install time. Below API 18 the notification
     * is also accepted only while the lock screen is showing.
     */
    private boolean isNotificationAllowed(String packageName, Notification notification) {
        if ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE)) != 0) {
            // Ignore ongoing, non-clearable and foreground service notifications
            return false;
        }

        if (!LockScreenAppManager.getInstance().isNotifyPkg(packageName) && !LaunchIntentProvider.DEFAULT_PACKAGES.contains(packageName)) {
            // Ignore notifications not listed in the predefined list
            return false;
        }

        if ("com.google.android.gm".equals(packageName) && notification.flags == Notification.FLAG_AUTO_CANCEL) {
            // Ignore Gmail notifications that carry only the auto-cancel flag
            return false;
        }

        if (notification.when < LockScreenPrefs.getInstallTime()) {
            // Ignore notifications prior to app installtion.
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            return LockScreenManager.getInstance().isShowing();
        }
    }

    /**
     * Music tracking runs apart from the card filter, so an ongoing music notification can update
     * musicInfo even though isNotificationAllowed then rejects it as a card.
     */
    public void onNotificationPosted(String pkgName, Notification notification) {
        Logger.info("notify packageName == " + pkgName + "  notification == " + notification);
        if(shouldShowMusic(pkgName, notification,SystemUtils.isMusicPlaying(AppContext.getContext()))){
            if (musicInfo == null) {
                musicInfo = new MusicInfo(pkgName, notification);
            } else {
                musicInfo.init(pkgName, notification);
            }
            Logger.info("Music info text == " + musicInfo.text);
            if (musicInfo.text!=null&&musicListener != null) {
                musicListener.onMusicChanged(musicInfo);
            }
        }
        if (isNotificationAllowed(pkgName, notification)) {//消息通知等逻辑
            synchronized (notifications) {
                NotificationCard notificationInfo = new NotificationCard(pkgName, notification);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    notificationInfo.parseRemoteViews(notification, notificationInfo);
                } else {
                    notificationInfo.parseLegacyRemoteViews(notification, notificationInfo);
                }
                // Cards from the same package are dropped before the new one is appended, so this
                // path keeps at most one card per package, placed at the end of the list.
                for (NotificationCard item : notifications) {
                    if (item.packageName.equals(pkgName)) {
                        notifications.remove(item);
                    }
                }
                Logger.info("notify add title == " + notificationInfo.title + "  when == " + notification.when);
                notifications.add(notificationInfo);
            }
            if (changeListener != null) {
                changeListener.onNotificationsChanged(true);
            }
            if (LockScreenPrefs.isNotificationWakeupScreenEnabled()) {
                /* Make a wake lock to wake up for 3 seconds */
                SystemSettingManager.getInstance().acquireTimedWakeLock(3000L);
            }
        }
    }

    public void setMusicListener(MusicInfoListener musicListener) {
        this.musicListener = musicListener;
    }

    /**
     * Rebuilds the list from scratch on every call. If the service returns a null array, it
     * returns early and leaves the old list, the listener and the wake lock untouched.
     */
    public void syncNotifications(SyncType type) {
        boolean changed = false;
        if (notificationClient == null) {
            Logger.warn("NotificationMgrTag", " notification client is null");
        } else {
            StatusBarNotification[] statusBarNotifications = notificationClient.fetchActiveNotifications();
            if (statusBarNotifications == null) {
                Logger.info("NotificationMgrTag", " status bar notifications is null");
                return;
            }
            Logger.info("NotificationMgrTag", " status bar notifications size == " + statusBarNotifications.length);
            synchronized (notifications) {
                // Captured before clear so a REMOVE sync can compare sizes. For example, 3 cards
                // before and 2 after gives a change.
                int sizeBefore = notifications.size();
                notifications.clear();
                boolean music = false;
                boolean musicstate = SystemUtils.isMusicPlaying(AppContext.getContext());
                List<MusicInfo> listinfo = new ArrayList<>();
                for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                    if (statusBarNotification != null) {
                        String packageName = statusBarNotification.getPackageName();
                        Notification notification = statusBarNotification.getNotification();
                        if (notification != null) {
                            // The first music notification creates musicInfo, a later one from the
                            // same package re-initialises it, and ones from other packages are
                            // gathered in listinfo to be merged afterwards.
                            if (shouldShowMusic(packageName, notification, musicstate)) {
                                if (musicInfo == null) {
                                    musicInfo = new MusicInfo(packageName, notification);
                                    Logger.info("Music new music is on: " + musicInfo);
                                } else if (TextUtils.equals(musicInfo.packageName, packageName)) {
                                    musicInfo.init(packageName, notification);
                                    Logger.info("Music music is update: " + musicInfo);
                                } else {
                                    //other pkg name
                                    MusicInfo music1 = new MusicInfo(packageName, notification);
                                    Logger.info("Music other pkg music is on: " + music1);
                                    listinfo.add(music1);
                                }
                                music = true;
                            }
                            // Only clearable notifications become cards, while ongoing ones can
                            // still feed the music state above.
                            if (statusBarNotification.isClearable()) {//noongoing
                                if (isNotificationAllowed(packageName, notification)) {
                                    // lastPostTime is a high-water mark kept across calls. With
                                    // lastPostTime at 1000, a notification posted at 1500 marks a
                                    // change and raises the mark to 1500, so the next sync with
                                    // the same notifications reports no change from this check.
                                    if (lastPostTime < statusBarNotification.getPostTime()) {
                                        lastPostTime = statusBarNotification.getPostTime();
                                        changed = true;
                                    }
                                    NotificationCard info = new NotificationCard(
                                            statusBarNotification.getPackageName(),
                                            statusBarNotification.getTag(),
                                            statusBarNotification.getId(),
                                            notification);
                                    info.parseExtras(notification, info);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        info.summary = statusBarNotification.getKey();
                                    }
                                    notifications.add(info);
                                }
                            }
                        }
                    }
                }
                //merge
                if (listinfo.size() > 0) {
                    for (MusicInfo info : listinfo) {
                        musicInfo.mergeFrom(info);
                    }
                }
                if (musicInfo != null && music) {
                    Logger.info("Music info text == " + musicInfo.text);
                    if (musicInfo.text!=null&&musicListener != null) {
                        musicListener.onMusicChanged(musicInfo);
                    }
                }

                int sizeAfter = notifications.size();
                // The ADD branch leaves changed as it already was; only REMOVE adds the shrink
                // rule.
                if (SyncType.REMOVE == type && sizeAfter < sizeBefore) {
                    changed = true;
                } else if (SyncType.ADD == type && changed) {
                    changed = true;
                }
            }
            // The listener and the 3-second wake lock run outside the lock.
            if (changed) {
                if (changeListener != null) {
                    changeListener.onNotificationsChanged(true);
                }
                if (LockScreenPrefs.isNotificationWakeupScreenEnabled()) {
                    /* Make a wake lock to wake up for 3 seconds */
                    SystemSettingManager.getInstance().acquireTimedWakeLock(3000L);
                }
            }
        }
    }

    /**
     * Returns true only for a music package with music playing and FLAG_ONGOING_EVENT set, and
     * only that case logs the show analytics. For example, a music package playing without the
     * ongoing flag gives false, the same package with the flag gives true, and any non-music
     * package gives false.
     */
    public boolean shouldShowMusic(String pkgName, Notification notification, boolean musicstate) {
        if (LockScreenAppManager.getInstance().isMusicPkg(pkgName)) {
            if ((notification.flags & Notification.FLAG_ONGOING_EVENT)==0 && musicstate) {
                Logger.error("Music pkgName == " + pkgName + "  flag == " + Integer.toHexString(notification.flags));
                musicstate = false;
            } else {
                if(musicstate) {
                    EventLogger.logEvent("Others_MusicControl_Show", null, pkgName);
                    GoogleAnalyticsUtils.trackEvent(501, pkgName);
                }
                Logger.error("Music pkgName == " + pkgName + "  notification == " + notification);
            }
        } else {
            musicstate = false;
        }
        return musicstate;
    }

    /**
     * 设置监听
     */
    public void setChangeListener(NotificationChangeListener listener) {
        changeListener = listener;
    }

}
