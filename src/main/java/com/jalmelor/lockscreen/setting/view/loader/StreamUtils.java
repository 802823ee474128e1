package com.jalmelor.lockscreen.setting.view.loader;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, ignoring errors.
 */
class StreamUtils {
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
