/*
 * Maps URLs to file paths in an app cache directory, naming each file by the lowercase hex MD5 of
 * the URL. The directory is chosen once and kept in a static field: the external cache when
 * storage is mounted, writable and has at least 10 MB free, otherwise the internal cache.
 */
package com.tormerio.image;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContext;

import java.io.File;
import java.security.MessageDigest;

public class DiskCacheUtils {

    private static String cacheDirOverride = null;

    public static String getCachePath(String url) {
        if (TextUtils.isEmpty(url)) {
            // Both an empty URL and an unavailable directory give an empty string, never null.
            return "";
        }

        String cacheDir = getCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            return "";
        } else {
            return cacheDir + md5(url);
        }
    }

    private static String cacheDirPath;

    public static String getCacheDir() {

        String path;

        try {

            // Only the first successful call picks the directory; later calls reuse cacheDirPath
            // and only recreate it with mkdirs.
            if (cacheDirPath == null) {

                File cacheDir = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    cacheDir = AppContext.getContext().getExternalCacheDir();
                }

                if (cacheDir != null && !cacheDir.canWrite()) cacheDir = null;

                if (cacheDir == null) {
                    cacheDir = AppContext.getContext().getCacheDir();
                    if (cacheDir == null) return null;
                } else {
                    long availableSpaceLimitMb = 10l;
                    // getAvailableSpaceMb returns -1 when free space can't be read, which also
                    // falls back to internal storage.
                    if (getAvailableSpaceMb() < availableSpaceLimitMb) {
                        cacheDir = AppContext.getContext().getCacheDir();
                        if (cacheDir == null) return null;
                    }
                }

                cacheDirPath = cacheDir.getPath() + File.separator;
            }

            // Create diskCache if necessary
            File diskCache = new File(cacheDirPath);
            diskCache.mkdirs();
            path = cacheDirPath;
        } catch (NullPointerException e) {
            path = null;
        }

        return path;
    }

    public static long getAvailableSpaceMb() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(sdcard.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Whole MB rounded down, e.g. 5000 free blocks of 4096 bytes are 20,480,000 bytes,
                // which gives 19.
                return (availableBlocks * blockSize) / 1024 / 1024;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }


    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            final MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte messageDigest[] = digest.digest();

            // Create Hex String
            final StringBuilder hexString = new StringBuilder();
            // Each of the 16 digest bytes becomes two hex digits, high nibble first, giving 32
            // characters; masking with 0xf drops the sign bits of negative bytes.
            for (final byte aMessageDigest : messageDigest) {
                hexString.append(Integer.toHexString((aMessageDigest >> 4) & 0xf));
                hexString.append(Integer.toHexString(aMessageDigest & 0xf));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
