/*
 * A single helper that closes any Closeable, skipping null and swallowing the IOException that
 * close may throw, so it can sit in finally blocks.
 */
package com.elrotro.media.cache;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes a stream or cursor, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
