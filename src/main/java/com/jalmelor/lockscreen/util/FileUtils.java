package com.jalmelor.lockscreen.util;

import android.graphics.Bitmap;

import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's files: wallpapers under the storage folder (the app's files folder), downloaded
 * themes under its "themes" folder.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * @throws FileNotFoundException when the folder cannot be made
     */
    public static File getStorageDir() throws FileNotFoundException {
        File dir = AppContext.getContext().getFilesDir();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new FileNotFoundException("no storage folder");
        }
        return dir;
    }

    /**
     * An existing file under the storage folder, e.g. "/wallpaper.jpg".
     *
     * @throws FileNotFoundException when it does not exist
     */
    public static File getStorageFile(String path) throws FileNotFoundException {
        return getStorageFile(path, false);
    }

    /**
     * A file under the storage folder; with create its folders are made, otherwise it must exist.
     *
     * @throws FileNotFoundException when the file is missing (create false) or cannot be placed
     */
    public static File getStorageFile(String path, boolean create) throws FileNotFoundException {
        File file = new File(getStorageDir(), path);
        if (create) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new FileNotFoundException("cannot make " + parent);
            }
        } else if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Where the theme downloaded from url is kept: named by the MD5 of the url.
     */
    public static File getThemeFile(String url) {
        File dir = new File(AppContext.getContext().getFilesDir(), "themes");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, md5(url));
    }

    public static boolean isFileNonEmpty(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Writes the bitmap as JPEG; returns false when writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.warn(TAG, "saveBitmap " + file + " failed: " + e);
            return false;
        }
    }

    /**
     * Copies in to out and closes both; returns false when copying fails.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "copyStream failed: " + e);
            return false;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }
}
