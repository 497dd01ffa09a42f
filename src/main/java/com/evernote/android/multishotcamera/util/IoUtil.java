/*
 * Stream helpers for the util classes. close releases any Closeable and swallows errors.
 * copyStream and readStream drain an input in fixed-size blocks and then close both streams
 * themselves, so callers hand over ownership of the streams they pass.
 */
package com.evernote.android.multishotcamera.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging2.TagLogger;

public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Null is ignored. Output streams are flushed, and file streams also have their descriptor
     * synced to storage, before closing. Every step swallows IOException, so a failed flush or
     * sync still leads to close.
     */
    public static void close(final Closeable closeable) {
        if (closeable != null) {
            if (closeable instanceof OutputStream) {
                try {
                    ((OutputStream) closeable).flush();
                } catch (final IOException ignored) {
                }
            }
            if (closeable instanceof FileOutputStream) {
                try {
                    ((FileOutputStream) closeable).getFD().sync();
                } catch (final IOException ignored) {
                }
            }
            try {
                closeable.close();
            } catch (final IOException ignored) {
            }
        }
    }

    /**
     * Returns the number of bytes written. Both streams are closed in finally even if the copy
     * throws, so neither may be reused afterwards.
     */
    public static long copyStream(final InputStream in, final OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[1024];
            long length = 0;
            for (int count = 0; (count = in.read(buffer)) >= 0; ) {
                // Zero-length reads are skipped, so they add nothing to the count.
                if (count > 0) {
                    length += count;
                    out.write(buffer, 0, count);
                }
            }
            out.flush();
            TagLogger.info("Copied totalLength=" + length);
            return length;
        } finally {
            IoUtil.close(out);
            IoUtil.close(in);
        }
    }

    /**
     * Collects the whole input in memory in 4 KB steps. Closing the ByteArrayOutputStream has no
     * effect, but the input is really closed here.
     */
    public static byte[] readStream(final InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int count = 0; (count = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            IoUtil.close(out);
            IoUtil.close(in);
        }
    }
}
