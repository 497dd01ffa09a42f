package bitmaputil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads exactly length bytes into buffer at offset.
     *
     * @return false if the stream ended first
     */
    public static boolean readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int read = in.read(buffer, offset + done, length - done);
            if (read < 0) {
                return false;
            }
            done += read;
        }
        return true;
    }
}
