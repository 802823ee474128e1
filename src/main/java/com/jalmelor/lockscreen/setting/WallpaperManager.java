/*
 * Singleton that builds wallpaper lists from remote config (feature groups, hot-ordered categories
 * and dated daily wallpapers), from local files and from the image loader's caches, and tracks the
 * current wallpaper. Config lists are parsed on first request and cached in fields until a
 * "customize_config_changed" event clears them. Category lists are rotated by a day-based offset,
 * and the mixed list is shuffled with a seed taken from today's date, so the order changes from
 * day to day but holds within one day. setWallpaper records the new wallpaper, tells listeners,
 * and starts a background preload. The preload posts back to the handler, which persists the
 * wallpaper only if it is still the current one.
 */
package com.jalmelor.lockscreen.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.FileUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.utils.MapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class WallpaperManager {
    /**
     * Created eagerly, so the constructor runs when the class is first loaded: it reads the
     * current wallpaper and registers the config observer.
     */
    private static WallpaperManager instance = new WallpaperManager();

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates it,
     * here the thread that first loads this class; that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.e("setWallpaper what == " + msg.what + "  obj == " + msg.obj + "  cur == " + currentWallpaper);
            switch (msg.what) {
                case 100:
                    if (msg.obj != null && currentWallpaper != null) {
                        // Compares the URL carried by the message with the current wallpaper's
                        // URL, so a preload that finishes after another wallpaper was chosen is
                        // dropped.
                        if (TextUtils.equals(msg.obj.toString(), currentWallpaper.getUrl())) {
                            try {
                                DataSyncClient.getInstance().setWallpaper(currentWallpaper.toJson().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.e("setWallpaper not match");
                        }
                    }

                    break;
            }
        }
    };

    public static WallpaperManager getInstance() {
        return instance;
    }

    /**
     * Null until loadCurrentWallpaper succeeds; replaced by setWallpaper and read by the handler.
     */
    private WallpaperInfo currentWallpaper;

    /**
     * Cached daily entries sorted with the latest date first; an empty list means they are not
     * loaded yet.
     */
    private List<WallpaperInfo> dailyWallpapers = new ArrayList<>();

    /**
     * An empty list means not loaded; the next getter call re-reads the config, including after
     * the observer clears it.
     */
    private List<WallpaperGroup> categories = new ArrayList<>();
    private List<WallpaperGroup> features = new ArrayList<>();

    private WallpaperManager() {
        currentWallpaper = null;
        loadCurrentWallpaper();

        EventManager.addObserver("customize_config_changed", new Listener() {
            @Override
            public void onEvent(String eventId, Event event) {
                if ("customize_config_changed".equals(eventId)) {
                    // Clearing all three caches makes the next getter call parse the new config.
                    dailyWallpapers.clear();
                    categories.clear();
                    features.clear();
                }
            }
        });
    }

    public File getCacheFile(String url) {
        // Returns the file the disk cache maps this URL to, which may not exist yet; isCached also
        // checks that the cache and the file are present.
        return ImageLoader.getInstance().getDiskCache().get(url);
    }

    public boolean isCached(String url) {
        if (ImageLoader.getInstance().getDiskCache() != null) {
            File file = ImageLoader.getInstance().getDiskCache().get(url);
            if (file != null) {
                return file.exists();
            }
        }
        return false;
    }

    public List<WallpaperGroup> getFeatures() {
        // Each config map becomes a group built from its thumbnail, name, title and subtitle, with
        // its "Wallpaper" list stored as-is. String.valueOf turns a missing key into the text
        // "null". If the config is empty, the list stays empty and the config is read again on the
        // next call.
        if (features.size() == 0) {
            List<Map<String, Object>> configFeatures = (List<Map<String, Object>>) ConfigManager.getList("Application", "WallpaperFeature");
            if (configFeatures != null && configFeatures.size() > 0) {
                for (int i = 0; i < configFeatures.size(); i++) {
                    Map<String, Object> groupDetail = configFeatures.get(i);
                    WallpaperGroup wallpaperInfo = new WallpaperGroup(String.valueOf(groupDetail.get("thumbnail")));
                    wallpaperInfo.setName(String.valueOf(groupDetail.get("name")));
                    wallpaperInfo.setTitle(String.valueOf(groupDetail.get("title")));
                    wallpaperInfo.setSubtitle(String.valueOf(groupDetail.get("subtitle")));

                    List<Map<String, Object>> urls = (List<Map<String, Object>>) groupDetail.get("Wallpaper");
                    wallpaperInfo.setWallpapers(urls);

                    features.add(wallpaperInfo);
                }
            }
        }

        return features;
    }

    public List<WallpaperGroup> getCategories() {
        if (categories.size() == 0) {
            List<Map<String, Object>> configCats = (List<Map<String, Object>>) ConfigManager.getList("Application", "WallpaperCategory");
            List<WallpaperGroup> tempList = new ArrayList<>();
            if (configCats != null && configCats.size() > 0) {
                for (int i = 0; i < configCats.size(); i++) {
                    Map<String, Object> groupDetail = configCats.get(i);
                    WallpaperGroup wallpaperInfo = new WallpaperGroup(String.valueOf(groupDetail.get("thumbnail")));
                    wallpaperInfo.setName(String.valueOf(groupDetail.get("name")));

                    List<Map<String, Object>> urls = (List<Map<String, Object>>) groupDetail.get("Wallpaper");
                    wallpaperInfo.setWallpapers(urls);
                    // The "hot" value must be an Integer: another type throws ClassCastException,
                    // and a missing value throws NullPointerException.
                    wallpaperInfo.setHot(((Integer) groupDetail.get("hot")).intValue());

                    tempList.add(wallpaperInfo);
                }
                // 数量至少有8个时才重新排列
                if (tempList.size() >= 8) {
                    // 按热度重新排列
                    Collections.sort(tempList);

                    // 插入前四热
                    int i;
                    // With ten groups sorted by hot score, g0 to g9, the result is g0 g1 g2 g3,
                    // then g9 g8 g7 g6, then g4 g5. That is the four hottest, the four coolest
                    // from coolest up, and then the middle ones in hot order.
                    for (i = 0; i < 4; i++) {
                        categories.add(tempList.get(i));
                    }
                    // 插入后四热
                    i = tempList.size() - 1;
                    for (int k = 0; k < 4; k++) {
                        categories.add(tempList.get(i));
                        i--;
                    }
                    // 插入其余
                    for (i = 0; i < tempList.size() - 8; i++) {
                        categories.add(tempList.get(i + 4));
                    }
                } else {
                    // With fewer than eight groups the config order is kept and nothing is sorted.
                    categories.addAll(tempList);
                }

            }
        }
        return categories;
    }

    public int getDayOffset() {
        // Counts the days from a fixed reference day to today as 365 times the difference in years
        // plus the difference in day of year, then multiplies by ten and takes the absolute value.
        // One year and three days of year later gives (365 + 3) * 10 = 3680.
        Calendar cal = Calendar.getInstance();
        cal.set(2016, Calendar.JULY, 7);
        int dayofyearDefault = cal.get(Calendar.DAY_OF_YEAR);
        int yearDefalut = cal.get(Calendar.YEAR);
        Logger.e("today is default year == " + yearDefalut + " default day == " + dayofyearDefault);

        cal.setTime(new Date());
        int yearToday = cal.get(Calendar.YEAR);
        int dayofyearToday = cal.get(Calendar.DAY_OF_YEAR);
        Logger.e("today is year + " + yearToday + " today day == " + dayofyearToday);

        int today = (yearToday - yearDefalut) * 365 + (dayofyearToday - dayofyearDefault);
        Logger.e("today is " + today + " forward 2016.7.7");

        return Math.abs(today * 10);
    }

    public WallpaperGroup findFeatureByName(String name) {
        // Returns the first feature whose name matches, or null if none does; the features are
        // loaded first if needed.
        WallpaperGroup infos = null;
        List<WallpaperGroup> features = getFeatures();
        for (WallpaperGroup feature : features) {
            if (TextUtils.equals(feature.getName(), name)) {
                infos = feature;
                break;
            }
        }

        Logger.debug("infos == " + infos);
        return infos;
    }

    private List<WallpaperInfo> getRotatedWallpapers(List<WallpaperGroup> categories, String categoryName, int offset) {
        // Builds WallpaperInfo items from the named category's "1080x1920" and "Thumbnail" entries
        // and returns them rotated right by the offset. An unknown category or one with no
        // wallpapers gives an empty list.
        List<WallpaperInfo> rotateInfos = new ArrayList<>();
        List<WallpaperInfo> infos = new ArrayList<>();
        WallpaperGroup daily = null;

        for (int i = 0; i < categories.size(); i++) {
            if (TextUtils.equals(categories.get(i).getName(), categoryName)) {
                daily = categories.get(i);
                break;
            }
        }

        if (daily != null) {
            List<Map<String, Object>> urls = daily.getWallpapers();
            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    Map<String, Object> singleWallpaper = urls.get(i);
                    WallpaperInfo wallpaperInfo = new WallpaperInfo((String) singleWallpaper.get("1080x1920"), (String) singleWallpaper.get("Thumbnail"));
                    infos.add(wallpaperInfo);
                }
            }
        }

        // 按偏移量轮换壁纸顺序
        if (infos.size() != 0) {
            // The offset is reduced only when it exceeds the size. With five items a to e and
            // offset 12, the offset becomes 2, and item i comes from (i + 5 - 2) % 5, giving d e a
            // b c. An offset equal to the size keeps the original order.
            if (offset > infos.size()) {
                offset = offset % infos.size();
            }
            for (int i = 0; i < infos.size(); i++) {
                int index = i + infos.size() - offset;
                index = index % infos.size();
                if (index < infos.size()) {
                    rotateInfos.add(infos.get(index));
                }
            }
        }

        return rotateInfos;
    }

    public List<WallpaperInfo> getCategoryWallpapers(String category) {
        // Uses today's day offset, so the order of a category shifts each day.
        int offset = getDayOffset();
        List<WallpaperGroup> categories = getCategories();

        List<WallpaperInfo> rotateInfos = getRotatedWallpapers(categories, category, offset);
        return rotateInfos;
    }

    public List<WallpaperInfo> getWallpapersOf(WallpaperGroup group) {
        // Unlike getCategoryWallpapers, the group's list is returned in config order without
        // rotation; a null group gives an empty list.
        List<WallpaperInfo> infos = new ArrayList<>();

        if (group != null) {
            List<Map<String, Object>> urls = group.getWallpapers();
            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    Map<String, Object> singleWallpaper = urls.get(i);
                    WallpaperInfo wallpaperInfo = new WallpaperInfo((String) singleWallpaper.get("1080x1920"), (String) singleWallpaper.get("Thumbnail"));
                    infos.add(wallpaperInfo);
                }
            }
        }

        return infos;
    }

    public List<WallpaperInfo> getMixedWallpapers() {
        List<WallpaperInfo> mixedWallpapers = new ArrayList<>();
        List<WallpaperGroup> categories = getCategories();

        int offset = Math.abs(getDayOffset());

        for (int i = 0; i < categories.size(); ++i) {
            WallpaperGroup group = categories.get(i);
            // For each category, takes up to six items from its rotated list, walking down from
            // the last index to the last minus five. Categories with fewer items add fewer.
            int index = group.getWallpapers().size() - 1;

            for (int k = 0; k < 6; ++k) {
                if (index >= 0 && getRotatedWallpapers(categories, group.getName(), offset).size() > index) {
                    mixedWallpapers.add(getRotatedWallpapers(categories, group.getName(), offset).get(index));
                }
                --index;
            }
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR) * 10000;
        int month = (cal.get(Calendar.MONTH) + 1) * 100;
        int day = cal.get(Calendar.DATE);

        // The seed is year * 10000 + month * 100 + day, so the shuffle is the same all day and
        // changes the next day.
        int today = year + month + day;

        Collections.shuffle(mixedWallpapers, new Random(today));

        return mixedWallpapers;
    }

    public List<WallpaperInfo> getDailyWallpapers() {
        // Config entries without a "Date" key are skipped. The rest get source 3 and are cached
        // sorted with the latest date first.
        if (dailyWallpapers.size() == 0) {
            List<Map<String, Object>> urls = (List<Map<String, Object>>) ConfigManager.getList("Application", "WallpaperDaily");
            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    Map<String, Object> daily = urls.get(i);
                    if (daily.containsKey("Date")) {
                        int date = MapUtils.getInt(daily, "Date");
                        String url1 = MapUtils.getString(daily, "1080x1920");
                        String thumbnail = MapUtils.getString(daily, "Thumbnail");

                        WallpaperInfo wallpaperInfo = new WallpaperInfo(url1, thumbnail);
                        wallpaperInfo.setDate(date);
                        wallpaperInfo.setSource(3);
                        dailyWallpapers.add(wallpaperInfo);
                    }
                }

                Collections.sort(dailyWallpapers, new DateComparator());
            }
        }

        // A new list is built on every call from the cache. Entries dated after today, compared as
        // year-month-day integers, stay hidden until their day arrives.
        List<WallpaperInfo> legalWallpapers = new ArrayList<>();
        int limitDate = getDailyLimitDate();
        for (WallpaperInfo daily : dailyWallpapers) {
            if (daily.getDate() <= limitDate) {
                legalWallpapers.add(daily);
            }
        }

        return legalWallpapers;
    }

    private int getDailyLimitDate() {
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH counts from zero, hence the +1. Config dates must use the same year *
        // 10000 + month * 100 + day form for the comparison in getDailyWallpapers to work.
        int year = cal.get(Calendar.YEAR) * 10000;
        int month = (cal.get(Calendar.MONTH) + 1) * 100;
        int day = cal.get(Calendar.DATE);

        int limitDate = year + month + day;
        Logger.e("daily limit date == " + limitDate);
        return limitDate;
    }

    public List<WallpaperInfo> getLocalWallpapers() {
        List<WallpaperInfo> infos = new ArrayList<>();
        File baseDir;
        try {
            baseDir = FileUtils.getStorageDir();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        File localDir = new File(baseDir.getAbsolutePath() + "/local/");
        if (localDir.exists()) {
            File[] files = localDir.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files, new FileModifiedComparator());
                for (File local : files) {
                    Logger.debug("path == " + local.getAbsolutePath() + "  name == " + local.getName());
                    WallpaperInfo wallpaperInfo = new WallpaperInfo("file://" + local.getAbsolutePath());
                    wallpaperInfo.setType(1);
                    infos.add(wallpaperInfo);
                }
            }
        } else {
            Logger.debug("local path not exists");
        }
        return infos;
    }

    public boolean isWallpaperChanged() {
        // Compares the cached current URL with a fresh read from DataSyncClient. It returns false
        // when either value is missing or the JSON fails to parse.
        WallpaperInfo cur = null;
        try {
            cur = WallpaperInfo.fromJson(DataSyncClient.getInstance().getCurrentWallpaperInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currentWallpaper != null && cur != null) {
            return !TextUtils.equals(currentWallpaper.getUrl(), cur.getUrl());
        }
        return false;
    }

    public boolean isCurrentWallpaper(WallpaperInfo wallpaperInfo) {
        boolean isCurrent = false;
        if (currentWallpaper != null && wallpaperInfo != null) {
            // Wallpapers are matched by id here, while the handler and isWallpaperChanged compare
            // URLs.
            isCurrent = TextUtils.equals(currentWallpaper.getId(), wallpaperInfo.getId());
            if (isCurrent) {
                Logger.e("setWallpaper wallpaper" + currentWallpaper.getId());
            }
        }

        return isCurrent;
    }

    public void loadCurrentWallpaper() {
        try {
            // If parsing fails, the previous value is kept.
            currentWallpaper = WallpaperInfo.fromJson(DataSyncClient.getInstance().getCurrentWallpaperInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLocalPath(WallpaperInfo data) {
        if (1 == data.getType() || 1000 == data.getType()) {
            String url = data.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("file://")) {
                    url = url.substring("file://".length());
                    Logger.debug("path == " + url);
                }

                return url;
            }
        }
        return "";
    }

    public WallpaperInfo createLocalWallpaper(String url) {
        WallpaperInfo local = new WallpaperInfo("file://" + url);
        local.setSource(1);
        local.setType(1);
        return local;
    }

    public void setWallpaper(final WallpaperInfo data, boolean apply) {
        // The preload thread starts before currentWallpaper is assigned. When this runs on the
        // handler's thread, the handler's URL check can only happen after this method returns, by
        // which time the new value is set.
        preloadWallpaper(data);
        Logger.e("setWallpaper info == " + data);

        currentWallpaper = data;

        if (listeners != null) {
            Logger.e("setWallpaper size == " + listeners.size());
            for (WallpaperListener item : listeners) {
                Logger.e("setWallpaper listener == " + item);
                if (null != item) {
                    // Listeners are called synchronously on the caller's thread, before the
                    // preload finishes.
                    item.onWallpaperSet(currentWallpaper.getType(), currentWallpaper.getUrl());
                }

            }
        }
    }

    private void preloadWallpaper(final WallpaperInfo info) {
        // Runs off the main thread because loadImageSync blocks. The bitmap is passed to the other
        // WallpaperManager's saveWallpaper and then recycled; the local-save step is skipped for
        // type 200. The URL is posted back so the handler can check that the wallpaper is still
        // current.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp = ImageLoader.getInstance().loadImageSync(info.getUrl());
                com.jalmelor.lockscreen.WallpaperManager.saveWallpaper(bmp);
                if (info.getType() != 200) {
                    com.jalmelor.lockscreen.WallpaperManager.getInstance().saveToLocalWallpaper(info.getId());
                }
                if (null != bmp) bmp.recycle();

                // 回到主线程，确认仍是当前壁纸后再保存
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = info.getUrl();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A plain list, so the same listener can be added twice; null listeners are never added.
     */
    private List<WallpaperListener> listeners = new ArrayList<>();

    public void addListener(WallpaperListener listener) {
        if (listener != null) {
            listeners.add(listener);
            Logger.e("setWallpaper listener == " + listener + "  size == " + listeners.size());
        }
    }

    public boolean removeListener(WallpaperListener listener) {
        // Returns true for any non-null listener, even one that was never added.
        if (listener != null) {
            listeners.remove(listener);
            return true;
        }
        return false;
    }

    public DisplayImageOptions getDisplayOptions() {
        // Grid options: a placeholder while loading, caching in memory and on disk, exact scaling
        // and full ARGB_8888 colour.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.setting_wallpaper_default)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return displayOptions;
    }

    public DisplayImageOptions getPreviewDisplayOptions() {

        // The decoding options carry the screen dimensions. RGB_565 uses two bytes per pixel
        // instead of four, which halves the memory of full-size previews.
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.outHeight = DisplayUtils.getScreenWidth(AppContext.getContext());
        decodingOptions.outWidth = DisplayUtils.getScreenHeight(AppContext.getContext());

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(decodingOptions)
                .build();
        return displayOptions;
    }


    class FileModifiedComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByModified((File) o1, (File) o2);
        }

        public int compareByModified(File o1, File o2) {
            long date1 = o1.lastModified();
            long date2 = o2.lastModified();
            // Newest first: a file modified at 200 against one at 100 returns -1, so the file at
            // 200 is placed first.
            return date1 > date2 ? -1 : (date1 == date2 ? 0 : 1);
        }
    }

    public class DateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByDate((WallpaperInfo) o1, (WallpaperInfo) o2);
        }

        public int compareByDate(WallpaperInfo o1, WallpaperInfo o2) {
            int time1 = o1.getDate();
            int time2 = o2.getDate();
            // Larger date integers sort first, so the latest daily wallpaper heads the list.
            return time1 > time2 ? -1 : (time1 == time2 ? 0 : 1);
        }
    }

    public interface WallpaperListener {
        /**
         * Receives the new wallpaper's type and URL from setWallpaper.
         */
        void onWallpaperSet(int type, String wallpaperPath);
    }

    /**
     * These methods report whether the image is already cached in memory or on disk.
     */
    public static boolean isImageCached(String item) {
        // The disk is consulted only when the memory cache misses.
        return isImageCachedInMemory(item) || isImageCachedOnDisk(item);
    }

    public static boolean isImageCachedInMemory(String item) {
        if (ImageLoader.getInstance().getMemoryCache().get(item) != null) {
            Logger.debug("onLoading in memory");
            return true;
        }

        Logger.debug("onLoading NOT in memory");
        return false;
    }

    public static boolean isImageCachedOnDisk(String item) {
        // Returns false when the cache has no entry for the item or the cached file was deleted.
        File file = ImageLoader.getInstance().getDiscCache().get(item);
        if (file != null && file.exists()) {
            Logger.e("onLoading on disk");
            return true;
        }

        Logger.e("onLoading NOT on disk");
        return false;
    }

}
