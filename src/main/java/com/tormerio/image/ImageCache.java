/*
 * Holds a process-wide in-memory LRU cache of decoded bitmaps, bounded by their size in kilobytes,
 * and one background HandlerThread whose Handler ImageLoader2 uses to decode images away from the
 * caller's thread. Both are created in the static initializer. The cache exists only when the
 * configured size is positive; otherwise puts do nothing and gets return null. Keys combine an
 * image path with the decode options used, so one path can be cached at several decoded sizes.
 */
package com.tormerio.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

public class ImageCache {

    private static LruCache<String, Bitmap> cache;

    /**
     * One thread serves all decoding, so queued loads run one after another.
     */
    private static HandlerThread loaderThread = new HandlerThread("HSImageLoader Thread");
    static Handler handler;

    static {
        loaderThread.start();
        handler = new Handler(loaderThread.getLooper());
        // The configured size is in kilobytes, to match sizeOf below.
        int cacheSize = ConfigManager.getInt(0, "libCommons", "ImageCache", "CacheSize");
        Logger.debug("HSImageCache", "HSImageCache size : " + cacheSize);
        initCache(cacheSize);
    }

    private static void initCache(int cacheSize){

        // A later call keeps the existing cache, and a size of zero or less leaves the cache null.
        if(null != cache || cacheSize <= 0){
            return;
        }

        cache = new BitmapLruCache(cacheSize);
    }

    static void putBitmap(String key, Bitmap bitmap, BitmapFactory.Options options){

        if(null == bitmap || null == cache || TextUtils.isEmpty(key)){
            return;
        }

        synchronized (cache){
            cache.put(buildCacheKey(key, options), bitmap);
        }
    }

    static Bitmap getBitmap(String key, BitmapFactory.Options options){

        if ( cache == null || TextUtils.isEmpty(key)){
            return null;
        }
        return cache.get(buildCacheKey(key, options));
    }

    /**
     * Key字段后的参数需与ImageLoader2中{@link ImageLoader2#decodeSampled(android.content.res.AssetManager, String)}过程中对Options属性的
     * 改动保持一致
     * @param key
     * @param options
     * @return
     */
    private static String buildCacheKey(String key, BitmapFactory.Options options){

        if(null != options){
            StringBuilder keyBuilder = new StringBuilder(key);
            // Appends the option fields that change the decoded bitmap in a fixed order: flags as
            // T or F, numbers as digits, and the preferred config as its enum ordinal, or 0 when
            // unset.
            keyBuilder.append("_").append(options.inPurgeable ? "T" : "F")
                    .append(options.inDensity)
                    .append(options.inDither ? "T" : "F")
                    .append(options.inSampleSize)
                    .append(options.inInputShareable ? "T" : "F")
                    .append(options.inPreferredConfig != null ? options.inPreferredConfig.ordinal() : 0)
                    .append(options.inScaled ? "T" : "F")
                    .append(options.inScreenDensity)
                    .append("_").append(options.inTargetDensity);
            key = keyBuilder.toString();
        }

        return key;
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap>{

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            onEntryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return computeSizeKb(key, value);
        }

        /**
         * 计算bitmap大小，用于确定内存cache大小
         * @param bitmap
         * @return
         */
        protected int computeSizeKb(String key, Bitmap bitmap) {

            int bytes = getBitmapSize(bitmap);
            int kbytes = bytes / 1024;

            // Rounds down to whole KB but counts at least 1, e.g. a 100×100 ARGB_8888 bitmap is
            // 40,000 bytes, which is 39 KB.
            return kbytes == 0 ? 1 : kbytes;
        }

        protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        /**
         * Get the size in bytes of a bitmap.
         *
         * @param bitmap
         * @return size in bytes
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private int getBitmapSize(Bitmap bitmap) {
            // getByteCount exists from API 12; older versions multiply the bytes per row by the
            // height.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                return bitmap.getByteCount();
            }

            // Pre HC-MR1
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    }

}
