package com.tormerio.clean;

import java.io.File;

/**
 * A file found by a file scan (or deleted by a file clean).
 */
public class HSBoostFile {

    private long size;

    public HSBoostFile() {
    }

    public HSBoostFile(File file) {
        size = file.length();
    }

    public long getSize() {
        return size;
    }
}
