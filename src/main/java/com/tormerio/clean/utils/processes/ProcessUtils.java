package com.tormerio.clean.utils.processes;

import android.content.Context;

import com.tormerio.clean.utils.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists running app processes by reading /proc, since getRunningAppProcesses only returns this
 * app's own processes from Lollipop on.
 */
public class ProcessUtils {

    private static final Pattern APP_PROCESS_NAME = Pattern.compile("^[a-zA-Z]\\w*(\\.\\w+)+(:.+)?$");

    public static List<AndroidAppProcess> getRunningAppProcesses(Context context) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return processes;
        }
        for (File entry : entries) {
            int pid;
            try {
                pid = Integer.parseInt(entry.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            String name = readCmdline(new File(entry, "cmdline"));
            if (name != null && APP_PROCESS_NAME.matcher(name).matches()) {
                processes.add(new AndroidAppProcess(pid, name));
            }
        }
        return processes;
    }

    private static String readCmdline(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            int end = line.indexOf('\0');
            return (end < 0 ? line : line.substring(0, end)).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
