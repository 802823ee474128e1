/*
 * Lock-screen card that wraps one posted notification. The constructors record the package and the
 * notification, take the id from the notification's post time and the count from its number field.
 * Callers then fill title and text with parseExtras, parseRemoteViews or parseLegacyRemoteViews.
 * Opening tries the notification's content intent and then an explicit launcher intent; only if
 * one works does it refresh the lock screen, remove the card and report. Dismissing always removes
 * the card and reports. Equality adds package, title and text to the GuideInfo check.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalmelor.lockscreen.lockscreen.LaunchIntentProvider;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.util.ResultReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationCard extends GuideInfo {

    /**
     * Set only for packages listed in LaunchIntentProvider.contactsPackages, which point at the
     * contacts dialer activity. Otherwise it stays null, and launch then has no explicit intent to
     * fall back on.
     */
    public ComponentName launchComponent;

    public String packageName;
    /**
     * tag and notificationId stay null and 0 when the two-argument constructor is used.
     */
    public String tag;
    public int notificationId;
    public Notification notification;

    public String title;
    public String summary;
    public String text;

    public int count;

    public NotificationCard(String packageName, Notification notification) {
        init(packageName, notification);
    }

    public NotificationCard(String packageName, String tag, int id, Notification notification) {
        this.tag = tag;
        this.notificationId = id;
        init(packageName, notification);
    }

    protected void init(String packageName, Notification notification) {
        this.type = GuideType.TYPE_NOTIFICATION;
        // The notification is dereferenced at once, so a null notification throws
        // NullPointerException. Because the id is the post time, two notifications posted in the
        // same millisecond get the same id.
        id = notification.when;
        this.packageName = packageName;
        this.notification = notification;

        if (LaunchIntentProvider.contactsPackages.contains(packageName)) {
            launchComponent = new ComponentName("com.android.contacts",
                    "com.android.contacts.activities.DialtactsActivity");
        }

        // A number of 0 becomes a count of 1, and any other value is copied as is; for example,
        // number 5 gives count 5.
        if (notification.number == 0) {
            count = 1;
        } else {
            count = notification.number;
        }

        id = notification.when;
    }

    /**
     * Returns the component's string form when one is set, else the package name.
     */
    public String getTargetName() {
        return launchComponent == null ? packageName : launchComponent.toString();
    }

    @Override
    public String toString() {
        return packageName;
    }

    /**
     * Requires GuideInfo's equality first, and then that o is a NotificationCard with the same
     * package, title and text. TextUtils.equals treats two nulls as equal, so two cards that were
     * never parsed can still match.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        if (result) {
            if (o instanceof NotificationCard) {
                NotificationCard another = (NotificationCard) o;
                result = TextUtils.equals(another.packageName, packageName)
                        && TextUtils.equals(another.title, title)
                        && TextUtils.equals(another.text, text);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * If neither launch path works, nothing else happens: the card stays, the lock screen is not
     * refreshed and no result is reported.
     */
    @Override
    public void onOpen() {
        if (launch(this)) {
            LockScreenManager.getInstance().refresh();
            NotificationManager.getCurrentInstance().removeNotification(NotificationCard.this);
            ResultReporter.report(242, "Notification", true);
        }
    }

    @Override
    public void onDismiss() {
        NotificationManager.getCurrentInstance().removeNotification(NotificationCard.this);
        ResultReporter.report(241, "Notification", true);
    }


    /**
     * The parameter is a card, and notification.notification is the Notification it wraps. The
     * content intent is tried first, and success returns true. ActivityNotFoundException or
     * SecurityException is ignored silently, while a canceled intent prints a trace; either way
     * control falls through. The fallback starts launchComponent as a launcher intent with
     * FLAG_ACTIVITY_NEW_TASK, which is needed when the context used is not an activity. It returns
     * false when there is no component or that start fails too.
     */
    private boolean launch(NotificationCard notification) {
        if (notification.notification != null && notification.notification.contentIntent != null) {
            try {
                notification.notification.contentIntent.send();
                com.tormerio.commons.log.Logger.info("startNotificationApp pendingIntent send success");
                return true;
            } catch (ActivityNotFoundException | SecurityException e1) {
            } catch (PendingIntent.CanceledException e2) {
                e2.printStackTrace();
            }
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (notification.launchComponent != null) {
            intent.setComponent(notification.launchComponent);
            try {
                com.tormerio.app.framework.AppContext.getContext().startActivity(intent);
                com.tormerio.commons.log.Logger.info("startNotificationApp intent success");
                return true;
            } catch (ActivityNotFoundException e1) {
            } catch (SecurityException e2) {
                e2.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Reads text out of the notification's RemoteViews by reflection. It uses contentView, or
     * bigContentView on API 16 and up when contentView is null, and reads each action in the
     * private mActions list for its value, type and viewId fields. Actions whose type is 9 or 10
     * are stored by view id. Title then comes from android.R.id.title and text from the platform
     * text id, with ticker text as the fallback. Any Exception is caught and printed, leaving
     * title and text as last assigned.
     */
    @SuppressLint("UseSparseArrays")
    public void parseRemoteViews(Notification notification, NotificationCard notificationInfo) {
        RemoteViews views = notification.contentView;
        if (views == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            views = notification.bigContentView;
        }

        if (views != null) {

            Class<?> secretClass = views.getClass();

            try {

                Map<Integer, String> textMap = new HashMap<Integer, String>();

                Field[] fs = secretClass.getDeclaredFields();
                // All declared fields are scanned for mActions rather than asking for it by name,
                // so a missing field just skips the body instead of throwing.
                for (int i = 0; i < fs.length; i++) {
                    if (!fs[i].getName().equals("mActions"))
                        continue;
                    fs[i].setAccessible(true);

                    ArrayList<Object> actions = (ArrayList<Object>) fs[i].get(views);
                    for (Object action : actions) {

                        // Only the action's own class is searched here, viewId included, unlike
                        // the legacy parser, which reads viewId from the superclass.
                        Field innerFields[] = action.getClass().getDeclaredFields();

                        Object value = null;
                        Integer type = null;
                        Integer viewId = null;
                        for (Field field : innerFields) {
                            field.setAccessible(true);
                            if (field.getName().equals("value")) {
                                value = field.get(action);
                            } else if (field.getName().equals("type")) {
                                type = field.getInt(action);
                            } else if (field.getName().equals("viewId")) {
                                viewId = field.getInt(action);
                            }
                        }

                        // A later action for the same view id overwrites an earlier one in the
                        // map.
                        if (type != null && (type == 9 || type == 10)) {
                            textMap.put(viewId, value.toString());
                        }
                    }

                    // These lookups run inside the mActions branch, so when that field is absent,
                    // title and text are left untouched.
                    notificationInfo.title = textMap.get(android.R.id.title);
                    notificationInfo.text = textMap.get(getTextViewId());
                    if (TextUtils.isEmpty(notificationInfo.text)) {
                        notificationInfo.text = notification.tickerText.toString();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same extraction as parseRemoteViews, but for actions whose viewId is declared on the direct
     * superclass. It asks for mActions by name, so a missing field throws and is caught here.
     * Value and type are read from the action's own class. There is no ticker-text fallback, so
     * text can end up null.
     */
    @SuppressLint("UseSparseArrays")
    public void parseLegacyRemoteViews(Notification notification, NotificationCard notificationInfo) {
        RemoteViews views = notification.contentView;
        if (views == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            views = notification.bigContentView;
        }

        if (views != null) {

            Class<?> secretClass = views.getClass();

            try {
                Map<Integer, String> textMap = new HashMap<Integer, String>();

                Field outerField = secretClass.getDeclaredField("mActions");
                outerField.setAccessible(true);

                ArrayList<Object> actions = (ArrayList<Object>) outerField.get(views);
                for (Object action : actions) {
                    Field innerFields[] = action.getClass().getDeclaredFields();
                    Field innerSuperFields[] = action.getClass().getSuperclass().getDeclaredFields();
                    Object value = null;
                    Integer type = null;
                    Integer viewId = null;
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        if (field.getName().equals("value")) {
                            value = field.get(action);
                        } else if (field.getName().equals("type")) {
                            type = field.getInt(action);
                        }
                    }

                    for (Field field : innerSuperFields) {
                        field.setAccessible(true);
                        if (field.getName().equals("viewId")) {
                            viewId = field.getInt(action);
                        }
                    }

                    // All three must be non-null, so an action lacking any of them is skipped
                    // instead of being stored under a null key.
                    if (value != null && type != null && viewId != null && (type == 9 || type == 10)) {
                        textMap.put(viewId, value.toString());
                    }
                }

                notificationInfo.title = textMap.get(android.R.id.title);
                notificationInfo.text = textMap.get(getTextViewId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up the platform's "text" view id by name at runtime. getIdentifier returns 0 when
     * nothing matches, and the text lookups then find only a view stored under id 0.
     */
    private static int getTextViewId() {
        return Resources.getSystem().getIdentifier("text", "id", "android");
    }

    /**
     * Fills title and text from the extras bundle. If the bundle cannot be read, neither field
     * changes. Empty text falls back to the ticker text when the ticker text is not empty.
     */
    public void parseExtras(Notification notification, NotificationCard notificationInfo) {
        Bundle extras = getExtras(notification);
        if (extras != null) {
            notificationInfo.title = getTitle(extras);
            notificationInfo.text = getText(extras);
            if (TextUtils.isEmpty(notificationInfo.text) && !TextUtils.isEmpty(notification.tickerText)) {
                notificationInfo.text = notification.tickerText.toString();
            }
        }
    }


    /**
     * Sneakily gets the extras bundle on API >= 19.
     */
    @TargetApi(19)
    private Bundle getExtras(Notification notification) {
        Bundle extras = null;
        try {
            // Reads the public extras field by reflection; where the field does not exist,
            // NoSuchFieldException is printed and null is returned.
            Field extraField = notification.getClass().getField("extras");
            extras = (Bundle) extraField.get(notification);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * Prefers the big title whenever it is non-empty, then the normal title, then an empty string,
     * so the result is never null. For example, title "Mail" with big title "3 new messages"
     * returns "3 new messages".
     */
    private String getTitle(Bundle bundle) {
        CharSequence titleCs = bundle.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence titleBigCs = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);

        if (!TextUtils.isEmpty(titleCs)) {
            if (!TextUtils.isEmpty(titleBigCs)) {
                return String.valueOf(titleBigCs);
            } else {
                return String.valueOf(titleCs);
            }
        } else {
            if (!TextUtils.isEmpty(titleBigCs)) {
                return String.valueOf(titleBigCs);
            } else {
                return "";
            }
        }
    }

    /**
     * Picks the first non-empty value from the main text, the text lines joined with newlines, and
     * the sub-text. It returns null when all three are empty, which lets parseExtras fall back to
     * the ticker text. For example, no main text with lines "a" and "b" gives "a" and "b" on two
     * lines.
     */
    private String getText(Bundle bundle) {
        CharSequence textCs = bundle.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence[] textLines = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        CharSequence textLinesCs = textLines == null ? null : TextUtils.join("\n", textLines);
        CharSequence subTextCs = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT);

        String text = null;
        if (!TextUtils.isEmpty(textCs)) {
            text = textCs.toString();
        } else if (!TextUtils.isEmpty(textLinesCs)) {
            text = textLinesCs.toString();
        } else if (!TextUtils.isEmpty(subTextCs)) {
            text = subTextCs.toString();
        }
        return text;

    }

}
