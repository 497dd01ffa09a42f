package com.evernote.android.edam;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The request body buffer of EdamHttpTransport. Bytes stay in memory up to maxMemory; past that,
 * when a directory was given, everything moves to a temporary file in it, so large requests
 * (resources) do not have to fit in the heap. clear() empties it for the next request, close()
 * also sets closed.
 */
public class FitParams implements Closeable {

    @Nullable
    private final File directory;
    private final int maxMemory;
    private final ByteArrayOutputStream memory = new ByteArrayOutputStream();
    private File file;
    private OutputStream fileStream;

    /**
     * Set by close(); EdamHttpTransport drops writes once it is set.
     */
    public boolean closed;

    public FitParams(@Nullable File directory, int maxMemory) {
        this.directory = directory;
        this.maxMemory = maxMemory;
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        if (fileStream == null && directory != null && memory.size() + len > maxMemory) {
            file = File.createTempFile("request", ".tmp", directory);
            fileStream = new BufferedOutputStream(new FileOutputStream(file));
            memory.writeTo(fileStream);
            memory.reset();
        }
        if (fileStream != null) {
            fileStream.write(buf, off, len);
        } else {
            memory.write(buf, off, len);
        }
    }

    /**
     * Writes everything buffered so far; the buffer keeps it, so a retried request can write it
     * again.
     */
    public void writeTo(BufferedSink sink) throws IOException {
        if (fileStream != null) {
            fileStream.flush();
            try (Source source = Okio.source(file)) {
                sink.writeAll(source);
            }
        } else {
            memory.writeTo(sink.outputStream());
        }
    }

    public void clear() throws IOException {
        memory.reset();
        try {
            if (fileStream != null) {
                fileStream.close();
            }
        } finally {
            fileStream = null;
            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        clear();
    }
}
