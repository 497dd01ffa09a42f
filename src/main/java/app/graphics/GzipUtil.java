package app.graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * Compresses the data in the supplied byte array range.
     */
    public static byte[] compress(byte[] data, int offset, int length) throws IOException {
        // 10000 is only the starting capacity; the buffer grows as the compressed output needs it.
        ByteArrayOutputStream output = new ByteArrayOutputStream(10000);

        GZIPOutputStream gzout = new GZIPOutputStream(output, 0x2000);
        gzout.write(data, offset, length);
        // Closing finishes the deflater and writes the gzip trailer, so the bytes read below are
        // complete only after this call.
        gzout.close();

        return output.toByteArray();
    }

    /**
     * Decompresses gzip data and writes it to the supplied output
     * stream.
     *
     * @param in              the input stream from which to read gzip data
     * @param out             the output stream to which to write the decompressed data
     * @param supplied_buffer a buffer that can be used to hold data as it is read; if null,
     *                        this method will create its own buffer
     */
    public static void decompressStream(InputStream in, OutputStream out, byte[] supplied_buffer)
            throws IOException {
        byte[] buffer = supplied_buffer;
        // Callers decompressing many items can pass one buffer to avoid a fresh 4 KB allocation
        // per call.
        if (buffer == null) buffer = new byte[0x1000];

        // The gzip header is read here, so input that is not gzip fails with an IOException before
        // any copying. Neither supplied stream is closed; the caller keeps ownership.
        GZIPInputStream gzin = new GZIPInputStream(new FilterInputStream(in) {
            @Override
            public void close() {
            }
        }, 0x2000);
        try {
            StreamUtil.copy(gzin, out, -1, buffer);
        } finally {
            gzin.close();
        }
    }

    /**
     * Decompresses gzip data and writes it to the supplied output
     * stream.
     *
     * @param data            gzip-compressed data
     * @param out             the output stream to which to write the decompressed data
     * @param supplied_buffer a buffer that can be used to hold data as it is read; if null,
     *                        this method will create its own buffer
     */
    public static void decompressBytes(byte[] data, OutputStream out, byte[] supplied_buffer)
            throws IOException {

        // An in-memory stream holds no resources, so it is left unclosed.
        InputStream in = new ByteArrayInputStream(data);
        decompressStream(in, out, supplied_buffer);
    }
}
