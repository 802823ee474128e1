package com.tormerio.clean;

import java.io.File;

/**
 * A file found by a file scan (or deleted by a file clean).
 */
public class HSBoostFile {

    private String path;
    private long size;

    public HSBoostFile() {
    }

    public HSBoostFile(File file) {
        path = file.getAbsolutePath();
        size = file.length();
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
