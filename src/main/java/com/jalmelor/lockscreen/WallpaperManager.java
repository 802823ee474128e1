/*
 * Keeps the lock screen wallpaper as a singleton. The chosen image is cropped to the screen and
 * written to wallpaper.jpg in storage, and its WallpaperInfo is stored as JSON under
 * current_wallpaper. Drawables are decoded from wallpaper.jpg and blurwallpaper.jpg. The paths
 * that change the image save the file on a background thread and then post message 100 to a
 * main-thread Handler, which reloads both Drawables, tells listeners the source of the change and
 * broadcasts a wallpaper-changed intent. A date-sorted list of daily wallpapers is read lazily
 * from config, dropped when config changes, and used to pick the next daily wallpaper and to
 * prefetch upcoming ones.
 */
package com.jalmelor.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperItem;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.theme.ThemeUtils;
import com.jalmelor.lockscreen.util.BitmapUtils;
import com.jalmelor.lockscreen.util.FileUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.utils.MapUtils;
import com.tormerio.commons.log.ProcessPreferences;
import com.tormerio.commons.log.WeakList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WallpaperManager {

    /**
     * Created eagerly, so the constructor reads the saved record and registers the config listener
     * once, the first time the class is used.
     */
    private static WallpaperManager instance = new WallpaperManager();
    private ProcessPreferences prefs;
    /**
     * Set only by reloadWallpaperDrawables and initLockWallpaperDrawable. It can hold a recycled
     * or null bitmap, so readers go through isDrawableValid.
     */
    private Drawable lockWallpaperDrawable;
    private Drawable blurredWallpaperDrawable;
    private Handler handler;

    /**
     * Replaced by setCurrentWallpaper and setWallpaperFromPhoto, and both persist it under
     * current_wallpaper. Background threads write it as well as the main thread.
     */
    private WallpaperInfo currentWallpaperInfo = null;

    public interface OnWallpaperChangedListener {
        void onWallpaperChanged(int source);
    }

    /**
     * Notified only from the handler, so callbacks run on the main thread.
     */
    private WeakList<OnWallpaperChangedListener> listeners = new WeakList<>();

    private WallpaperManager() {
        prefs = ProcessPreferences.forName(AppContext.getInstance(), "wallpaper");
        // Bound to the main looper, so drawable reloads and listener callbacks happen there even
        // when the message comes from a worker thread.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Message 100 is the only one handled. Its arg1 is the change source: 0 from
                // sendEmptyMessage, and 3 for a daily wallpaper change.
                switch (msg.what) {
                    case 100:
                        // Reloading first means a listener that calls getWallpaperDrawable already
                        // sees the new file.
                        reloadWallpaperDrawables();
                        if(listeners != null){
                            for(OnWallpaperChangedListener listener: listeners){
                                Logger.i("listener == " + listener);
                                if (listener != null)
                                    listener.onWallpaperChanged(msg.arg1);
                            }
                        }
                        Intent intent = new Intent("com.jalmelor.lockscreen.intent.action.WALLPAPER_CHANGED");
                        AppContext.getInstance().sendBroadcast(intent);
                        break;
                }
            }
        };

        try {
            // If the stored record throws JSONException, the field stays null, and
            // initCurrentWallpaper then falls back to the current theme.
            currentWallpaperInfo = WallpaperInfo.fromJson(prefs.getString("current_wallpaper", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventManager.register("hs.commons.config.CONFIG_CHANGED", new Listener() {
            @Override
            public void onEvent(String s, Event event) {
                if("hs.commons.config.CONFIG_CHANGED".equals(s)){
                    Logger.i("config changed");
                    // Locks the same monitor as the synchronized getDailyWallpaperInfos, so a
                    // clear cannot interleave with a rebuild. The emptied list is rebuilt from the
                    // new config on the next call.
                    synchronized (WallpaperManager.this) {
                        dailyWallpaperInfos.clear();
                    }
                }
            }
        });
    }

    public static WallpaperManager getInstance() {
        return instance;
    }

    public WallpaperInfo getCurrentWallpaperInfo() {
        return currentWallpaperInfo;
    }

    /**
     * A valid info whose files fail to decode is restored by downloading its URL again. A null
     * info restores the wallpaper from the current theme. A non-null but invalid info, such as a
     * type 1000 photo, is left as it is.
     */
    void initCurrentWallpaper() {
        Logger.d("init currentWallpaperInfo == " + currentWallpaperInfo);

        if (!isValidInfo(currentWallpaperInfo)) {
            Logger.d("init currentWallpaperInfo !isValid");
            if (currentWallpaperInfo == null) {
                ThemeInfo themeInfo = ThemeManager.getInstance().getCurrentTheme();
                if (themeInfo.getType() != 2) {
                    ThemeManager.getInstance().setCurrentTheme(themeInfo);
                } else {
                    ThemeManager.getInstance().applyTheme(themeInfo);
                }
            }
        } else if (!reloadWallpaperDrawables()) {
            // load image;
            ImageLoader.getInstance().loadImage(currentWallpaperInfo.getUrl(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                    Logger.d("init url == " + imageUri + "  cur == " + currentWallpaperInfo);
                    // A download that finishes after the wallpaper was changed again has a
                    // different URL and is dropped, so it cannot overwrite the newer file.
                    if (TextUtils.equals(imageUri, currentWallpaperInfo.getUrl())) {
                        // Cropping and writing the file run off the callback on a new thread. The
                        // message then reloads the drawables on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    saveWallpaper(bitmap);
                                    handler.sendEmptyMessage(100);
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Every caller here passes currentWallpaperInfo, and that is the value checked. Type 1000 is
     * never valid, because its source lives only in wallpaper.jpg. Type 1 is valid only while the
     * file at its local path still exists.
     */
    private boolean isValidInfo(WallpaperInfo info) {
        Logger.i("isValid info == " + info);
        if (currentWallpaperInfo == null || TextUtils.isEmpty(currentWallpaperInfo.getUrl()) || 1000 == currentWallpaperInfo.getType())
            return false;
        else if (1 == currentWallpaperInfo.getType())
            return new File(getFilePath(currentWallpaperInfo)).exists();
        else
            return true;
    }

    public String getFilePath(WallpaperInfo info) {
        if (1 == info.getType() || 1000 == info.getType()) {
            String path = info.getUrl();
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                    Logger.d("path == " + path);
                }
                return path;
            }
        }
        return "";
    }

    /**
     * Persists info before posting the message. A JSONException from toJson also skips the
     * wallpaper-count increment.
     */
    public void setCurrentWallpaper(WallpaperInfo info, boolean isDailyWallpaperChange) {
        currentWallpaperInfo = info;
        try {
            prefs.putString("current_wallpaper", info.toJson().toString());
            LockScreenPrefs.incrementSetWallpaperCount();
            // The check is equality, so the refresh can fire only on the fifth set, not on later
            // ones.
            if (LockScreenPrefs.getSetWallpaperCount() == 5 && LockScreenPrefs.getDailyWallpaperType() == 2)
                refreshDailyWallpaper();
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        // A daily change sends arg1 3, matching the source 3 given to daily infos. Other calls
        // send 0.
        if (!isDailyWallpaperChange)
            handler.sendEmptyMessage(100);
        else {
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * Records the photo and notifies only when saveWallpaper succeeds. A failed download or crop
     * leaves the current wallpaper and its record unchanged.
     */
    public void setWallpaperFromPhotoAsync(final WallpaperItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(item.getUrl());
                if (saveWallpaper(bitmap)) {
                    setWallpaperFromPhoto(item);
                    handler.sendEmptyMessage(100);
                    bitmap.recycle();
                }
            }
        }).start();
    }

    public void setThemeWallpaper(final ThemeInfo theme) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap ends the thread without any change. Otherwise the theme, passed as
                // a WallpaperItem, is recorded with the photo type 1000.
                Bitmap bitmap = ThemeUtils.loadThemeWallpaper(theme.getResolvedPackageName());
                if (bitmap != null) {
                    saveWallpaper(bitmap);
                    setWallpaperFromPhoto(theme);
                    handler.sendEmptyMessage(100);
                    bitmap.recycle();
                }
            }
        }).start();

    }

    /**
     * Both files are always attempted, even if the first one fails, and either failure makes the
     * result false. A readable path that decodes to nothing still gives true with a null drawable,
     * so callers also check isDrawableValid.
     */
    public boolean reloadWallpaperDrawables() {
        boolean valid = true;
        try {
            lockWallpaperDrawable = Drawable.createFromPath(FileUtils.getStorageFile("/wallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            valid = false;
        } catch (OutOfMemoryError e){
            // Collects garbage after running out of memory, then moves on to the blurred image
            // instead of rethrowing.
            System.gc();
            e.printStackTrace();
            valid = false;
        }

        try {
            blurredWallpaperDrawable = Drawable.createFromPath(FileUtils.getStorageFile("/blurwallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            valid = false;
        } catch (OutOfMemoryError e){
            System.gc();
            e.printStackTrace();
            valid = false;
        }
        Logger.i("crash setWallpaper reload done");
        return valid;
    }

    /**
     * Runs entirely on a new thread. A null info is only logged, but it still records the try
     * time. The wake lock is taken first and released on both branches.
     */
    public void changeDailyWallpaper(final WallpaperInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemSettingManager.getInstance().acquireWakeLock();
                LockScreenPrefs.recordDailyWallpaperTryTime();
                if (info != null) {
                    Logger.i("DailyWallpaper change to " + info.getId());
                    try {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                        Logger.i("DailyWallpaper load end " + info.getId());
                        if (bitmap != null) {
                            saveWallpaper(bitmap);
                            Logger.i("DailyWallpaper save end " + info.getId());
                            // The file is saved before setCurrentWallpaper posts message 100, so
                            // the reload picks up the new image.
                            setCurrentWallpaper(info, true);
                            LockScreenPrefs.recordDailyWallpaperChange();
                            LockScreenPrefs.resetDailyWallpaperTryCount();
                            bitmap.recycle();
                            // Prefetches the entries dated from today up to two days ahead into
                            // the image loader cache.
                            preloadDailyWallpapers(3); //prefetch 3 days
                            Logger.i("DailyWallpaper change success to " + info.getId());
                        } else {
                            Logger.i("DailyWallpaper download image failed");
                        }
                    } catch (OutOfMemoryError error) {
                        System.gc();
                        Logger.e("DailyWallpaper OOM ");
                        error.printStackTrace();
                    }
                } else {
                    Logger.e("DailyWallpaper not found next Hot Wallpaper");
                }
                SystemSettingManager.getInstance().releaseWakeLock();
            }
        }).start();
    }

    /**
     * Returns the newest configured entry dated today or earlier, or null when there is none.
     */
    public WallpaperInfo getNextDailyWallpaper() {
        List<WallpaperInfo> infos = getDailyWallpaperInfos(toDateInt(System.currentTimeMillis()));
        WallpaperInfo next = null;
        if (infos != null && infos.size() > 0)
            next = infos.get(0);
        Logger.i("DailyWallpaper next == " + next);
        return next;
    }

    /**
     * Sorted newest first and guarded by this instance's monitor. It is empty until first use and
     * after each config change.
     */
    private List<WallpaperInfo> dailyWallpaperInfos = new ArrayList<>();

    /**
     * The cache is built on the first call. Each returned list is a fresh copy, so callers may
     * iterate it without holding the lock.
     */
    private synchronized List<WallpaperInfo> getDailyWallpaperInfos(int afterDate) {
        if (dailyWallpaperInfos.size() == 0) {
            //init data
            List infosFromConfig = ConfigManager.getList("Application", "WallpaperDaily");
            Logger.d("daily list size == " + (infosFromConfig == null ? "null" : infosFromConfig.size()));
            if (infosFromConfig != null && infosFromConfig.size() > 0) {
                for (int index = 0; index < infosFromConfig.size(); index++) {
                    Map dateInfo = (Map) infosFromConfig.get(index);
                    // Each config element is cast to Map. Entries without a Date key are skipped.
                    if (dateInfo.containsKey("Date")) {
                        int date = MapUtils.getInt(dateInfo, "Date");
                        // The image URL comes from the "1080x1920" key and the thumbnail from the
                        // "Thumbnail" key. Source 3 marks the entry as a daily wallpaper.
                        WallpaperInfo info = new WallpaperInfo(MapUtils.getString(dateInfo, "1080x1920"), MapUtils.getString(dateInfo, "Thumbnail"));
                        info.setDate(date);
                        info.setSource(3);
                        dailyWallpaperInfos.add(info);
                    }
                }


                // An empty or missing config list leaves the cache empty, so the config is read
                // again on the next call.
                Collections.sort(dailyWallpaperInfos, new WallpaperDateComparator());
            }
        }
        // For example, with cached dates 30, 20, 10 and afterDate 25, i ends at 1.
        int i = 0;
        for (WallpaperInfo info : dailyWallpaperInfos) {
            if (info.getDate() > afterDate)
                i++;
            else
                break;
        }
        // Skips the leading entries dated after afterDate; the list is sorted newest first, so the
        // returned list starts at the newest entry on or before that date. It is a copy of that
        // part of the cached list, so clearing the cache does not affect it.
        return new ArrayList<>(dailyWallpaperInfos.subList(i, dailyWallpaperInfos.size()));
    }

    public class WallpaperDateComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareInfoDate((WallpaperInfo) lhs, (WallpaperInfo) rhs);
        }

        public int compareInfoDate(WallpaperInfo curr, WallpaperInfo other) {
            int currDate = curr.getDate();
            int otherDate = other.getDate();

            // Orders by descending date. For example, dates 5 and 3 give -1, so 5 sorts first, and
            // equal dates give 0.
            return currDate > otherDate ? -1 : (currDate == otherDate ? 0 : 1);
        }
    }

    private int toDateInt(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        // Calendar.MONTH starts at 0, hence the +1. Month 3, day 5 of year Y gives Y*10000 + 305,
        // so numeric order matches calendar order.
        int date = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                + c.get(Calendar.DAY_OF_MONTH);
        Logger.i("daily limit date == " + date);
        return date;
    }

    /**
     * Prefetches only today's entry.
     */
    public void refreshDailyWallpaper() {
        preloadDailyWallpapers(1);
    }

    private void preloadDailyWallpapers(int days) {
        // Zero or negative days would make endDate earlier than today, so the call is rejected.
        if (days < 1) {
            Logger.e("Daily atleast 1 day");
            return;
        }
        int type = LockScreenPrefs.getDailyWallpaperType();
        // Type 2 never prefetches, type 1 prefetches only on Wi-Fi, and any other type always
        // prefetches.
        if ((type != 1 || SystemUtils.isWifiConnected()) && type != 2) {
            // endDate is days-1 days after today. For days 3, it is the date two days ahead, and
            // the list then starts at the newest entry on or before it.
            int endDate = toDateInt(System.currentTimeMillis() + (days - 1) * 24 * 60 * 60 * 1000L);
            int startDate = toDateInt(System.currentTimeMillis());
            List<WallpaperInfo> infos = getDailyWallpaperInfos(endDate);
            Logger.i("imageloader Daily days == " + days + "  infos size == " + (infos != null ? infos.size() : "null"));
            // Prefetching happens only while the current wallpaper is a daily one, either by
            // source 3 or by a non-zero date.
            if (currentWallpaperInfo != null && (currentWallpaperInfo.getSource() == 3 || currentWallpaperInfo.getDate() != 0) && infos != null && infos.size() > 0) {
                List<String> preLoadImageUrls = new ArrayList<>();
                for (WallpaperInfo info : infos) {
                    if (info.getDate() >= startDate && info.getDate() <= endDate) {
                        preLoadImageUrls.add(info.getUrl());
                    }
                    // Every entry examined uses up one day, even when it falls outside the range.
                    // At most days entries are looked at, so older entries are never reached.
                    if (--days == 0) break;
                }
                if (preLoadImageUrls.size() > 0) {
                    Logger.i("imageloader Daily urls size == " + preLoadImageUrls.size());
                    for (String url : preLoadImageUrls) {
                        // No listener is given, so the only effect is to fill the image loader
                        // cache for a later loadImageSync.
                        ImageLoader.getInstance().loadImage(url, null);
                    }
                }

            }
        }
    }

    /**
     * Tries to decode from disk only when the cached drawable is unusable. If that fails, an
     * invalid info falls back to the bundled default image, and a valid one triggers a new
     * download. The value returned may still be the old or default drawable until message 100
     * reloads it.
     */
    public Drawable getWallpaperDrawable() {
        if (!isDrawableValid(lockWallpaperDrawable) && !reloadWallpaperDrawables()) {
            if (!isValidInfo(currentWallpaperInfo)) {
                Logger.i("init refreshWallpaper");
                initLockWallpaperDrawable();
            } else {
                Logger.i("init again");
                initCurrentWallpaper();
            }
        }
        return lockWallpaperDrawable;
    }

    /**
     * Decodes a fresh drawable from wallpaper.jpg without touching the cached fields. It falls
     * back to getWallpaperDrawable only when that decode gives nothing usable.
     */
    public Drawable loadWallpaperDrawable() {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromPath(FileUtils.getStorageFile("/wallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            System.gc();
            e.printStackTrace();
        }
        return isDrawableValid(drawable) ? drawable : getWallpaperDrawable();

    }

    /**
     * Null is invalid, and a drawable that is not a BitmapDrawable is always accepted. A
     * BitmapDrawable is valid only while its bitmap is non-null and not recycled.
     */
    public static boolean isDrawableValid(Drawable drawable) {
        boolean valid = true;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    if (bitmap == null)
                        Logger.e("invalid == null");
                    else if (bitmap.isRecycled()) {
                        Logger.e("invalid == Recycled");
                    }
                    valid = false;
                }
            } else {
                Logger.i("return valid == true");
                return true;
            }
        } else
            valid = false;

        if (valid == false)
            Logger.w("return valid == false");
        else
            Logger.i("return valid == true");

        return valid;
    }

    void initLockWallpaperDrawable() {
        // Assigned synchronously, so getWallpaperDrawable can return the default at once while the
        // thread writes it to disk.
        if (lockWallpaperDrawable == null)
            lockWallpaperDrawable = AppContext.getInstance().getResources().getDrawable(R.drawable.setting_wallpaper_background);

        Logger.i("crash new drawable == " + lockWallpaperDrawable);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDrawableValid(lockWallpaperDrawable)) {
                    Bitmap source = ((BitmapDrawable) lockWallpaperDrawable).getBitmap();
                    // Saves a copy because saveWallpaper recycles the bitmap it writes, which may
                    // be the one passed in. Recycling the drawable's own bitmap would make
                    // lockWallpaperDrawable invalid.
                    WallpaperManager.saveWallpaper(source.copy(source.getConfig(), false));
                    handler.sendEmptyMessage(100);
                } else {
                    Logger.e("lockWinDrawable is invalid");
                }
            }
        }).start();
    }


    /**
     * Null listeners are ignored.
     */
    public void addListener(OnWallpaperChangedListener listener) {
        Logger.d("add listener == " + listener);
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * Returns false without writing for a null or recycled bitmap, on running out of memory while
     * cropping, or when the storage file cannot be obtained. Only wallpaper.jpg is written, not
     * the blurred copy. Posting message 100 is left to the caller.
     */
    public static boolean saveWallpaper(Bitmap bitmap) {
        boolean valid = true;
        if (bitmap == null || bitmap.isRecycled())
            valid = false;

        if (valid == true) {
            Logger.i("setWallpaper saveWallpaper");
            try {
                bitmap = BitmapUtils.cropToScreen(bitmap);
            } catch (OutOfMemoryError error) {
                return false;
            }

            File file = null;
            try {
                file = FileUtils.getStorageFile("/wallpaper.jpg", true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            FileUtils.saveBitmap(bitmap, file);
            // Recycles the cropped bitmap after writing. When cropping returns the same bitmap,
            // the caller's bitmap is recycled too.
            bitmap.recycle();
        }
        return valid;
    }

    /**
     * Copies the current wallpaper.jpg into the local folder under attr. A stream that fails to
     * open is logged and the result is false.
     */
    public boolean saveToLocalWallpaper(String attr) {
        boolean valid = true;
        Logger.i("setWallpaper saveToLocalWallpaper");
        File local = null;
        try {
            local = FileUtils.getStorageFile("/local/" + attr, true);
        } catch (FileNotFoundException e) {
            Logger.e("setWallpaper create failed");
            e.printStackTrace();
            return false;
        }

        File ori = null;
        try {
            ori = FileUtils.getStorageFile("/wallpaper.jpg", false);
        } catch (FileNotFoundException e) {
            Logger.e("setWallpaper ori failed");
            e.printStackTrace();
            return false;
        }

        try {
            // A FileNotFoundException from opening either stream is logged and makes the result
            // false.
            FileUtils.copyStream(new FileInputStream(ori), new FileOutputStream(local));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }

    /**
     * Records the item as a photo with source 1 and type 1000, and persists it. It does not post
     * message 100, so callers send it after saving the image. Because type 1000 never counts as
     * valid, a later failed reload falls back to the default image rather than downloading again.
     * It always returns true.
     */
    public boolean setWallpaperFromPhoto(WallpaperItem item) {
        WallpaperInfo info = new WallpaperInfo(item.getUrl(), item.getThumbnail());
        info.setSource(1);
        info.setType(1000);
        currentWallpaperInfo = info;
        Logger.i("init currentWallpaperInfo == " + currentWallpaperInfo);
        try {
            prefs.putString("current_wallpaper", info.toJson().toString());
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return true;
    }


}
