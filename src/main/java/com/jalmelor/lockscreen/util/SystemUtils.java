/*
 * Static helpers for a lock-screen app. They cover device brand flags, launching settings and
 * guide screens, permission, keyguard, network and process checks, cached fonts, MD5 hex hashing,
 * image-loader cache access and reading the system build.prop file. The shared state is a set of
 * static caches: four font fields and the main-process flag. Each is filled on first use and kept
 * for the life of the process. Many methods call AppContext.getContext() instead of taking a
 * context, so that must be ready before they run. hasOverlayPermission falls back to
 * getEmuiApiLevel, which reads build.prop afresh through the nested BuildProp class on each call.
 */
package com.jalmelor.lockscreen.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.CloseSysLockGuideActivity;
import com.jalmelor.lockscreen.lockscreen.view.ThemeAppliedToast;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Every member is static and the class keeps no instance state; the annotation silences lint
 * warnings for the newer-API constants used below.
 */
@SuppressLint({"InlinedApi"})
public class SystemUtils {
    // Lazily created fonts, one per asset path known to loadFont, null until first requested and
    // then reused.
    private static Typeface fontLight;
    private static Typeface fontMedium;
    private static Typeface fontRegular;
    private static Typeface fontUltraLight;
    // Computed once at class load from Build.BRAND, ignoring case.
    public static final boolean isGoogleBrand = "Google".equalsIgnoreCase(Build.BRAND);
    // Build.MANUFACTURER is consulted only when isGoogleBrand is false, so a device whose brand
    // sets that flag is never marked here, whatever its manufacturer.
    public static final boolean isHuaweiDevice = ("Huawei".equalsIgnoreCase(Build.BRAND) || (!isGoogleBrand? "Huawei".equalsIgnoreCase(Build.MANUFACTURER):false));
    public static final boolean isHtcBrand = "HTC".equalsIgnoreCase(Build.BRAND);
    // Null means not yet computed; after the first isMainProcess call it holds that result for the
    // rest of the process.
    private static Boolean mainProcessCache = null;
    // Strips leading and trailing whitespace, including Unicode space characters that
    // String.trim() keeps. Group 1 is reluctant, so trailing spaces are matched by the final
    // class and left out of the result.
    private static final Pattern trimPattern = Pattern.compile("^[\\s\\p{javaSpaceChar}]*(.*?)[\\s\\p{javaSpaceChar}]*$");

    // Returns false when there is no audio service; the log line is written only when the service
    // exists.
    public static boolean isMusicPlaying(Context context) {
        boolean active = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Preset lock types never report music as active
            if (!isPresetLockType()) {
                active = audioManager.isMusicActive();
            }
            Logger.log("Music active == " + active);
        }
        return active;
    }

    // Before API 18 the check reads the accessibility flag and service list; from API 18 on it
    // reads the enabled notification listeners instead. Entries match by substring on the package
    // name, so an entry such as "pkg/.Svc" matches package "pkg".
    public static boolean isAccessibilityServiceEnabled(Context context) {
        boolean service = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // A zero flag and a missing setting both give false before the service list is
                // read.
                if (Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled") == 0) {
                    return service;
                }
            } catch (Settings.SettingNotFoundException e) {
                return service;
            }
            String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            if (TextUtils.isEmpty(enabledServices)) {
                return service;
            }
            // The setting holds component names joined by colons.
            for (String serviceName : enabledServices.split(":")) {
                if (serviceName.contains(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(enabledListeners)) {
            return service;
        } else {
            for (String serviceName2 : enabledListeners.split(":")) {
                if (serviceName2.contains(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
    }

    // Returns the same setting keys that isAccessibilityServiceEnabled reads at the current API
    // level.
    public static String[] getAccessibilitySettingKeys() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? new String[]{"accessibility_enabled", "enabled_accessibility_services"} : new String[]{"enabled_notification_listeners"};
    }

    // Only the four known asset paths are loaded, each once. Any other path, null included,
    // returns whatever fontLight holds now, which is null if the light font was never requested.
    public static Typeface loadFont(String fontPath) {
        Typeface font = fontLight;
        if (TextUtils.equals("fonts/AvenirNext-Light.ttf", fontPath)) {
            if (fontLight == null) {
                fontLight = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/AvenirNext-Light.ttf");
            }
            return fontLight;
        } else if (TextUtils.equals("fonts/AvenirNext-Medium.ttf", fontPath)) {
            if (fontMedium == null) {
                fontMedium = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/AvenirNext-Medium.ttf");
            }
            return fontMedium;
        } else if (TextUtils.equals("fonts/AvenirNext-Regular.ttf", fontPath)) {
            if (fontRegular == null) {
                fontRegular = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/AvenirNext-Regular.ttf");
            }
            return fontRegular;
        } else if (!TextUtils.equals("fonts/AvenirNext-UltraLight.ttf", fontPath)) {
            return font;
        } else {
            if (fontUltraLight == null) {
                fontUltraLight = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/AvenirNext-UltraLight.ttf");
            }
            return fontUltraLight;
        }
    }

    // NEW_TASK is needed because the caller may pass a non-activity context; the page_index extra
    // picks the first settings page here, and the next method asks for page 3. Always returns
    // true, and a failed start is not caught.
    public static boolean openMainSettings(Context context) {
        Intent intent = new Intent(context, SettingMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("page_index", 0);
        context.startActivity(intent);
        return true;
    }

    public static void openMainSettingsPageThree(Context context) {
        Intent intent = new Intent(context, SettingMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("page_index", 3);
        context.startActivity(intent);
    }

    public static void openSystemSettings(Context context) {
        context.startActivity(new Intent("android.settings.SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Tries an explicit settings component first and uses the data roaming action only when
    // nothing resolves that component. A RuntimeException from the start, such as no matching
    // activity, is printed rather than thrown.
    public static void openDataRoamingSettings(Context context, boolean newTask) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // The START_FROM extra passes the caller's label to the guide activity; returns true unless
    // startActivity throws.
    public static boolean openCloseSysLockGuide(Context context, String startFrom) {
        Intent intent = new Intent(context, CloseSysLockGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_FROM", startFrom);
        context.startActivity(intent);
        return true;
    }

    // Walks every activity that handles image capture and returns true for the first one
    // AppAccessChecker.launchApp accepts. NoSuchElementException skips to the next handler
    // silently, while any other exception shows a toast first, so several toasts can appear. No
    // handlers gives false.
    public static boolean isCameraAvailable(Context context) {
        for (ResolveInfo resolveInfoList : context.getPackageManager().queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE"), 0)) {
            try {
                AppAccessChecker.launchApp(resolveInfoList.activityInfo.packageName);
                return true;
            } catch (NoSuchElementException e) {
            } catch (Exception e2) {
                ThemeAppliedToast.makeText(AppContext.getContext(), R.string.application_no_access, 0).show();
            }
        }
        return false;
    }

    // Always reports the permission as granted; a missing one is only logged
    public static boolean hasPermission(String p) {
        // An empty name skips the check, and a RuntimeException from the check counts as not
        // granted.
        boolean has = false;
        if (!TextUtils.isEmpty(p)) {
            try {
                if (ContextCompat.checkSelfPermission(AppContext.getContext(), p) == 0) {
                    has = true;
                }
            } catch (RuntimeException e) {
            }
        }
        if (has) {
            return true;
        }
        Logger.logTagged("Utils", "hasPermission p == " + p + "  has == " + has);
        return true;
    }

    // Calls KeyguardManager.isKeyguardLocked through reflection and returns its result; on any of
    // the three reflection failures caught below, the caller's defaultValue is returned unchanged.
    public static boolean isKeyguardLocked(Context context, boolean defaultValue) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            Method m = findDeclaredMethod(KeyguardManager.class, "isKeyguardLocked");
            m.setAccessible(true);
            defaultValue = ((Boolean) m.invoke(km, new Object[0])).booleanValue();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }
        return defaultValue;
    }

    // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones, and
    // throws when the name and parameter types do not match.
    public static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        return clazz.getDeclaredMethod(methodName, parameterTypes);
    }

    // Null input gives null. The text is encoded with the platform default charset, so the hash
    // depends on it. If MD5 is unavailable, the input comes back unchanged. Otherwise the 16-byte
    // digest becomes 32 lowercase hex characters.
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(text.getBytes());
            return bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return text;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        assert bytes != null;
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Bytes 0 to 15 print as one hex digit and need a leading zero, so 0x0A becomes "0a".
            // Negative bytes are masked to 128..255 and always give two digits, so (byte)-1
            // becomes "ff".
            if (b >= (byte) 0 && b <= (byte) 15) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(b & 255));
        }
        return builder.toString().toLowerCase();
    }

    // The drawing rect is in the view's own coordinates, so it is shifted by the view's screen
    // position to compare with the event's raw screen coordinates. A 50x50 view at screen
    // (100,200) contains a raw touch at (120,230).
    public static boolean isTouchInView(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        Rect rc = new Rect();
        view.getDrawingRect(rc);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        RectF rcf = new RectF(rc);
        rcf.offset((float) loc[0], (float) loc[1]);
        return rcf.contains(event.getRawX(), event.getRawY());
    }

    // A null intent gives false; otherwise true when some activity resolves it.
    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent != null && context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    public static boolean isAnyNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true at the first entry whose state is CONNECTED, after printing that
            // entry's state and type name to standard output. A null or empty array gives false.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        if (mainProcessCache == null) {
            // A null process name never equals the package name, so a failed lookup is cached as
            // false.
            mainProcessCache = Boolean.valueOf(TextUtils.equals(getCurrentProcessName(context), context.getPackageName()));
        }
        return mainProcessCache.booleanValue();
    }

    // Finds this process by matching its pid in the running-process list; returns null when the
    // list is null or has no entry for the pid.
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    // Takes the first account of the "com.google" type and gives null when there are none.
    public static Account getGoogleAccount(AccountManager am) {
        Account account = null;
        Account[] accounts = am.getAccountsByType("com.google");
        if (accounts.length > 0) {
            account = accounts[0];
        }
        return account;
    }

    public static String getGoogleAccountName(Context context) {
        Account googleAccount = getGoogleAccount(AccountManager.get(context));
        // Gives an empty string rather than null when no account is found.
        return googleAccount == null ? "" : googleAccount.name;
    }

    public static File getCachedImageFile(String url) {
        // Gives null when the loader has no disk cache or the url is empty; otherwise it returns
        // the disk cache's file for that url, and isImageCached then requires that file to be
        // non-empty.
        return (ImageLoader.getInstance().getDiskCache() == null || TextUtils.isEmpty(url)) ? null : ImageLoader.getInstance().getDiskCache().get(url);
    }

    public static boolean isImageCached(String url) {
        return FileUtils.isFileNonEmpty(getCachedImageFile(url));
    }

    public static void preloadImage(String url) {
        // Starts an asynchronous load with no listener, so the only effect is filling the memory
        // and disk caches enabled in defaultImageOptions.
        ImageLoader.getInstance().loadImage(url, defaultImageOptions(), null);
    }

    public static DisplayImageOptions defaultImageOptions() {
        // Builds new options on each call: memory and disk caching, EXIF orientation applied,
        // exact scaling, and RGB_565 bitmaps, which have no alpha channel and use two bytes per
        // pixel.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static String stripWhitespace(CharSequence str) {
        // The match replaced by its inner group drops outer whitespace, so " ab c " becomes "ab
        // c"; null input gives null.
        return str == null ? null : trimPattern.matcher(str).replaceAll("$1");
    }

    public static boolean isPresetLockType() {
        // Every operand is a fixed literal, and the second comparison has two equal strings, so
        // the result is true on every call.
        return TextUtils.equals("cameralock", "smartlock") || TextUtils.equals("cameralock", "cameralock") || TextUtils.equals("cameralock", "flashlight") || TextUtils.equals("cameralock", "smartcharger");
    }

    public static boolean hasOverlayPermission() {
        // Below API 23 overlay permission is not granted at runtime, so the result is true;
        // otherwise the system check decides, with a vendor API level of 10 as the only fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppContext.getContext())) {
            return true;
        }
        if (getEmuiApiLevel() == 10) {
            return true;
        }
        return false;
    }

    public static int getEmuiApiLevel() {
        int level;
        try {
            // A missing or unreadable file, an absent property (valueOf on null throws
            // NumberFormatException) and a non-numeric value all give 0.
            level = Integer.valueOf(loadBuildProp().getProperty("ro.build.hw_emui_api_level", null)).intValue();
        } catch (IOException | NumberFormatException e) {
            level = 0;
        }
        return level;
    }

    private static BuildProp loadBuildProp() throws IOException {
        return new BuildProp();
    }

    // Loads every property from build.prop in the system root directory when built; no instance is
    // cached, so each getEmuiApiLevel call reads the file again.
    private static class BuildProp {
        private final Properties properties;

        private BuildProp() throws IOException {
            this.properties = new Properties();
            InputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                // The finally block closes the stream even when load throws, and it ignores a
                // failed close so that a load error still reaches the caller.
                this.properties.load(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        String getProperty(String name, String defaultValue) {
            return this.properties.getProperty(name, defaultValue);
        }
    }
}
