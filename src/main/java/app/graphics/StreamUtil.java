package app.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and skipping through a caller's buffer. A length of -1 means up to the end of
 * the input.
 */
public class StreamUtil {

    /**
     * Copies length bytes (or all, for -1) from input to output and returns the count copied. A
     * fixed length that the input cannot supply is an error.
     */
    public static long copy(InputStream input, OutputStream output, long length, byte[] buffer)
            throws IOException {
        long copied = 0;
        while (length < 0 || copied < length) {
            int want = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - copied);
            int count = input.read(buffer, 0, want);
            if (count < 0) {
                if (length >= 0) {
                    throw new IOException("copy: unexpected end of stream");
                }
                break;
            }
            output.write(buffer, 0, count);
            copied += count;
        }
        return copied;
    }

    /**
     * Reads and drops length bytes; running out of input first is an error.
     */
    public static void skip(InputStream input, long length, byte[] buffer) throws IOException {
        long remaining = length;
        while (remaining > 0) {
            int count = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (count < 0) {
                throw new IOException("skip: unexpected end of stream");
            }
            remaining -= count;
        }
    }

    /**
     * Reads until length bytes have arrived or the input ends; returns the count read.
     */
    public static int readFully(InputStream input, byte[] buffer, int offset, int length)
            throws IOException {
        int total = 0;
        while (total < length) {
            int count = input.read(buffer, offset + total, length - total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        return total;
    }
}
