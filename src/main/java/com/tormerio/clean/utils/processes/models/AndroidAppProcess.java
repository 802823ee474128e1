package com.tormerio.clean.utils.processes.models;

/**
 * A running app process read from /proc: its pid and its process name (package[:suffix]).
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;

    public AndroidAppProcess(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    /** The package part of the process name, e.g. "com.example" for "com.example:remote". */
    public String getPackageName() {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }
}
