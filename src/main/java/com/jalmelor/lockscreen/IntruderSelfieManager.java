/*
 * Keeps one shared instance that stores a current selfie path and reads the app's private
 * "Intruder Selfies" directory to list or count its files. Each file name is expected to be a
 * millisecond timestamp, which getDateFromFileName formats for display.
 */
package com.jalmelor.lockscreen;

import android.text.TextUtils;

import com.jalmelor.lockscreen.setting.SelfieItem;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntruderSelfieManager {

    /**
     * Created eagerly, so getInstance never returns null. currentPath starts null and is shared by
     * every caller.
     */
    private static IntruderSelfieManager instance = new IntruderSelfieManager();

    private String currentPath;

    public static IntruderSelfieManager getInstance() {
        return instance;
    }

    private IntruderSelfieManager() {
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public String getDateFromFileName(String path) {
        String date = "";
        if (!TextUtils.isEmpty(path)) {
            // The file name holds the capture time in milliseconds
            String time = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
            try {
                long dateMillis = Long.parseLong(time);
                // The pattern uses the default locale and time zone.
                date = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(new Date(dateMillis));
                Logger.error("date == " + date);
            } catch (NumberFormatException e) {
                Logger.error("time == " + time);
                e.printStackTrace();
            }
        }
        // Empty when the path is empty or the name is not a number.
        return date;
    }

    public List<SelfieItem> getSelfies() {
        List<SelfieItem> list = new ArrayList<>();

        File directory = new File(AppContext.getContext().getFilesDir().getAbsolutePath() + "/Intruder Selfies");
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    Logger.debug("path == " + f.getAbsolutePath() + "  name == " + f.getName());
                    // Each file is inserted at index 0, which reverses the order from listFiles.
                    // That order is unspecified, so the list is not sorted by time.
                    list.add(0, new SelfieItem("file://" + f.getAbsolutePath()));
                }
            }
        } else {
            Logger.debug("local path not exists");
        }

        return list;
    }

    public int getSelfieCount() {
        int count = 0;
        File directory = new File(AppContext.getContext().getFilesDir().getAbsolutePath() + "/Intruder Selfies");
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                // Counts every entry, including any subdirectories. The count stays 0 when the
                // directory is missing or cannot be listed.
                count = files.length;
            }
        } else {
            Logger.debug("local path not exists");
        }

        return count;
    }
}
