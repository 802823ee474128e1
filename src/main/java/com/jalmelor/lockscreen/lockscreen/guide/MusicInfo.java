/*
 * Turns a media player's notification into a lock-screen music card. It reads the notification's
 * RemoteViews action list by reflection to collect the displayed texts, a playing flag, click
 * intents and album art. It then runs the notification's own actions through the same intent
 * classifier. Each intent lands in the next, previous, play or play-pause slot according to words
 * in its intent action string. The control mode comes from the per-package MusicPkgInfo held by
 * LockScreenAppManager. The texts and viewIds lists outlive a single parse, so a later setText on
 * a known view replaces that view's text in place.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.lockscreen.view.MusicControlFrame;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MusicInfo extends NotificationCard {
    /**
     * Filled by classifyIntent; resetControls clears them before every parse, so a slot stays null
     * when no intent action string matches it.
     */
    public PendingIntent playIntent;
    public PendingIntent playPauseIntent;
    public PendingIntent previousIntent;
    public PendingIntent nextIntent;
    /**
     * Bitmap of the last setImageBitmap action in the RemoteViews list.
     */
    public Bitmap albumArt;
    /**
     * True when the last non-zero setImageResource names a resource whose entry name contains a
     * pause or stop word, meaning the button offers to pause.
     */
    public boolean playing;

    // Created in parseControls: the super constructor runs init() before field initializers would.
    private List<String> texts;
    /**
     * Parallel to texts: viewIds.get(i) is the view whose latest setText value is texts.get(i).
     */
    private List<String> viewIds;
    /**
     * Stays null when LockScreenAppManager has no MusicPkgInfo for the package.
     */
    public MusicControlFrame.ControlMode controlType;
    /**
     * Private RemoteViews action classes, resolved once in the static block. One that cannot be
     * found stays null, and since getClass never returns null, actions of that kind are then
     * skipped.
     */
    private static Class<?> setOnClickPendingIntentClass = null;
    private static Class<?> reflectionActionClass = null;
    private static Class<?> bitmapReflectionActionClass = null;

    static {
        try {
            reflectionActionClass = Class.forName("android.widget.RemoteViews$ReflectionAction");
        } catch (Exception e) {
        }
        try {
            setOnClickPendingIntentClass = Class.forName("android.widget.RemoteViews$SetOnClickPendingIntent");
        } catch (Exception e) {
        }
        try {
            bitmapReflectionActionClass = Class.forName("android.widget.RemoteViews$BitmapReflectionAction");
        } catch (Exception e) {
        }
    }

    public MusicInfo(String pkgName, Notification notification) {
        super(pkgName, notification);
        MusicPkgInfo info = LockScreenAppManager.getInstance().getMusicPkgInfo(pkgName);
        if (info != null) {
            controlType = info.controlType;
        }
    }

    @Override
    public void init(String pkgName, Notification notification) {
        super.init(pkgName, notification);
        type = GuideType.TYPE_MUSIC_CONTROL;
        parseControls(notification);

        MusicPkgInfo info = LockScreenAppManager.getInstance().getMusicPkgInfo(pkgName);
        if (info != null) {
            controlType = info.controlType;
        }
    }

    /**
     * Takes over i's state when both share a package, or when this card is not playing and i is.
     * For example, a paused card from package A is replaced by a playing one from B, but a playing
     * A card ignores a paused B. init re-parses i's notification into this object, and then i's
     * intents, album art and playing flag are copied over the results.
     */
    public void mergeFrom(MusicInfo i) {
        if (TextUtils.equals(packageName, i.packageName) || (!playing && i.playing)) {
            Logger.debug("Music updateNotificationInfo() pkgName == " + packageName + "  playing == " + playing + "\n new pkgName == " + i.packageName + "  isPlaying == " + i.playing);
            // A different post time clears the stored texts before init, because parseControls
            // appends to these lists. With the same time, texts are updated in place by view id.
            if (notification.when != i.notification.when) {
                texts.clear();
                viewIds.clear();
            }
            init(i.packageName, i.notification);

            playIntent = i.playIntent;
            playPauseIntent = i.playPauseIntent;
            previousIntent = i.previousIntent;
            nextIntent = i.nextIntent;
            albumArt = i.albumArt;
            playing = i.playing;

            MusicPkgInfo info = LockScreenAppManager.getInstance().getMusicPkgInfo(packageName);
            if (info != null) {
                controlType = info.controlType;
            }
        }
    }

    @Override
    public long getId() {
        return notificationId;
    }

    @Override
    public int hashCode() {
        return notificationId;
    }

    @SuppressLint("UseSparseArrays")
    private void parseControls(Notification notification) {
        resetControls();
        // Lists are created only on the first parse; later parses keep their contents unless
        // mergeFrom cleared them.
        if (texts == null) {
            texts = new ArrayList<>();
            viewIds = new ArrayList<>();
        }
        RemoteViews remoteView = notification.contentView;
        if (remoteView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
                remoteView = notification.bigContentView;
            }
        }
        if (remoteView == null) {
            Logger.error("music remoteView is null");
        } else {
            try {
                parseRemoteViews(remoteView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                int num = NotificationCompat.getActionCount(notification);
                Logger.debug("notification count == " + num);
                for (int i = 0; i < num; i++) {
                    NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
                    Logger.debug("notification action == " + action.title + "  paddingIntent == " + action.actionIntent + "  bundle == " + action.getExtras());

                    // Actions whose intent cannot be read, as on every release below API 17, are
                    // skipped.
                    Intent intent = getIntentOf(action.actionIntent);
                    if (null != intent) {
                        classifyIntent(intent, action.actionIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves playing and the text lists untouched; parseRemoteViews resets the first and mergeFrom
     * clears the second.
     */
    private void resetControls() {
        playIntent = null;
        playPauseIntent = null;
        previousIntent = null;
        nextIntent = null;
        albumArt = null;
        title = "";
        text = "";
    }

    /**
     * Matches each action by its exact class, so subclasses of the looked-up classes are not
     * handled.
     */
    private void parseRemoteViews(Object remoteView) {
        Logger.debug("Music remote view " + remoteView);
        Object actions = getFieldValue(remoteView, "mActions");
        if (actions instanceof List<?>) {
            // playing resets only when the action list could be read; otherwise it keeps its
            // earlier value.
            playing = false;
            for (Iterator<?> iter = ((List) actions).iterator(); iter.hasNext(); ) {
                final Object action = iter.next();
                if (action.getClass() == reflectionActionClass) {
                    final String methodName = asString(getFieldValue(action, "methodName"));
                    if ("setImageResource".equals(methodName)) {
                        // The value is a resource id as text, and "0" means no image. Any other id
                        // is resolved to its entry name in the player's package: "ic_pause_white"
                        // gives playing true and "ic_play" gives false.
                        final String res = asString(getFieldValue(action, "value"));
                        if (!"0".equals(res))
                            playing = isStopAction(getResourceEntryName(packageName, res));
                    }
                    if ("setText".equals(methodName)) {
                        final String text = asString(getFieldValue(action, "value"));
                        final String vid = asString(getFieldValue(action, "viewId"));
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(vid)) {
                            // A view id seen before keeps its position and only its text changes.
                            // For example, with viewIds [a, b], a new setText on b replaces
                            // texts[1].
                            int index = viewIds.indexOf(vid);
                            if (-1 == index) {
                                texts.add(text.trim());
                                viewIds.add(vid);
                            } else {
                                texts.remove(index);
                                texts.add(index, text.trim());
                            }
                        }
                    }
                }

                if (action.getClass() == setOnClickPendingIntentClass) {
                    final Object pendingIntent = getFieldValue(action, "pendingIntent");
                    if (pendingIntent instanceof PendingIntent) {
                        Intent intent = getIntentOf((PendingIntent) pendingIntent);
                        if (null != intent) {
                            classifyIntent(intent, (PendingIntent) pendingIntent);
                        }
                    }
                }

                if (action.getClass() == bitmapReflectionActionClass) {
                    String methodName = asString(getFieldValue(action, "methodName"));
                    if ("setImageBitmap".equals(methodName)) {
                        Object bitmap = getFieldValue(action, "bitmap");
                        if (bitmap instanceof Bitmap) {
                            albumArt = (Bitmap) bitmap;
                            Logger.verbose("Music reflection bitmap w == " + albumArt.getWidth() + "  h == " + albumArt.getHeight());
                        }
                    }
                }
            }
        }

        // When there are no texts, the title and text stay as the empty strings set by
        // resetControls.
        if (texts != null && texts.size() > 0) {
            // For this package, texts are used only when at least three exist. The first two that
            // are not a digits/digits position become the title and the text. With ["1/10",
            // "Song", "Artist"], "1/10" splits into all-digit parts and is skipped, so the title
            // is "Song" and the text is "Artist".
            if (TextUtils.equals(packageName, "com.maxmpz.audioplayer")) {
                Logger.error("Music remote texts == " + texts);
                if (texts.size() >= 3) {
                    for (String str : texts) {
                        // skip time texts such as "1/10"
                        boolean isTime = false;
                        if (str.contains("/")) {
                            String[] split = str.split("/");
                            isTime = true;
                            for (String d : split) {
                                isTime &= TextUtils.isDigitsOnly(d);
                            }
                        }
                        if (!isTime) {
                            if (TextUtils.isEmpty(title)) {
                                title = str;
                            } else {
                                text = str;
                                break;
                            }
                        }
                    }
                }
            } else if (TextUtils.equals("com.google.android.music", packageName)) {
                // Here the text is the third entry, used only when at least three texts exist.
                title = texts.get(0);
                if (texts.size() > (4 - 2)) {
                    text = texts.get(4 - 2);
                }
            } else {
                title = texts.get(0);
                if (texts.size() > (4 - 3)) {
                    text = texts.get(1);
                }
            }
            Logger.debug("notify remote title == " + title);
        }
    }

    /**
     * Matching uses Locale.US lowercasing, so the device language cannot change it. Next needs a
     * next word without a previous word. Previous tests the shorter "pre" and ignores isNext. The
     * play slots need neither. For example, "ACTION_SKIP_NEXT" fills only next, "ACTION_PREVIOUS"
     * fills only previous, and "TOGGLEPAUSE" fills both play slots. An empty action string changes
     * nothing.
     */
    private void classifyIntent(Intent intent, PendingIntent pendingIntent) {
        String className = intent.getAction();
        if (TextUtils.isEmpty(className)) {
            return;
        }
        className = className.toLowerCase(Locale.US);

        boolean isNext = className.contains("next") || className.contains("skip") || className.contains("forward");
        boolean isPrevious = className.contains("prev") || className.contains("backward") || className.contains("rewind");
        if (isNext && !isPrevious) {
            nextIntent = pendingIntent;
        }
        if (className.contains("pre") || className.contains("backward") || className.contains("rewind")) {
            previousIntent = pendingIntent;
        }
        // Both play tests check the same words, and "pl" already covers "play", so an intent
        // placed in one slot is always placed in the other.
        if (!isNext && !isPrevious && (className.contains("play") || className.contains("pause") || className.contains("notification") || className.contains("toggle") || className.contains("pl"))) {
            playIntent = pendingIntent;
        }
        if (!isNext && !isPrevious && (className.contains("play") || className.contains("notification") || className.contains("pause") || className.contains("toggle") || className.contains("pl"))) {
            playPauseIntent = pendingIntent;
        }
    }

    /**
     * Splits the entry name on underscores and returns true when any whole word is "pause" or
     * "stop". "btn_pause" is true, "btnpause" is false, and null or empty gives false.
     */
    private boolean isStopAction(String action) {
        boolean result = false;
        if (!TextUtils.isEmpty(action)) {
            action = action.toLowerCase(Locale.US);
            String[] words = action.split("_");
            if (words != null && words.length > 0) {
                for (String str : words) {
                    result |= TextUtils.equals("pause", str) || TextUtils.equals("stop", str);
                }
            }
        }
        return result;
    }

    /**
     * Searches the runtime class and then its superclasses, stopping before Object. Returns null
     * when no class declares the field or reading it fails.
     */
    private static Object getFieldValue(final Object from, String name) {
        Class<?> cl = from.getClass();
        while (cl != Object.class) {
            try {
                Field field = cl.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(from);
            } catch (final Exception ignored) {
            }
            cl = cl.getSuperclass();
        }
        return null;
    }

    private static String asString(Object o) {
        return (o == null) ? "" : (o instanceof String) ? (String) o : o.toString();
    }

    private static Intent getIntentOf(PendingIntent pendingIntent) {
        // getIntent() is not part of the public API, so it is called reflectively
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Object intent = invokeMethod(pendingIntent, "getIntent", null, null);
            if (intent instanceof Intent) {
                return (Intent) intent;
            }
        }
        return null;
    }

    /**
     * Looks only at methods declared on the runtime class itself, not inherited ones. Null classes
     * and arguments mean a no-argument call, and any failure is logged and gives null.
     */
    private static Object invokeMethod(Object object, String methodName, Class[] classes, Object[] objects) {
        Class<?> cl = object.getClass();

        Object result = null;
        try {
            Method method = cl.getDeclaredMethod(methodName, classes);
            method.setAccessible(true);
            result = method.invoke(object, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Looks up the numeric id in the notifying package's resources and keeps the part after the
     * last slash, so "pkg:drawable/ic_pause" gives "ic_pause". A missing package or resource gives
     * an empty string.
     */
    private static String getResourceEntryName(String packageName, String mId) {
        String resName = "";
        try {
            Context remoteContext = AppContext.getContext().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Resources res = remoteContext.getResources();
            String fullName = res.getResourceName(Integer.valueOf(mId));
            resName = fullName.substring(fullName.lastIndexOf("/") + 1);
            Logger.debug("Music reflection resName == " + resName + "  full == " + fullName);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return resName;
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
                "title='" + title + '\'' +
                "  isPlaying='" + playing + '\'' +
                "  ctrlType='" + controlType + '\'' +
                '}' +
                "  " + super.toString();
    }
}
