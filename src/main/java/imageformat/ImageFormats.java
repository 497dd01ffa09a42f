package imageformat;

import com.evernote.android.bitmap.ImageFormat2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the format of an image file from its content.
 */
public class ImageFormats {

    /**
     * Enough leading bytes for every signature ImageFormat2.detect knows (WEBP needs 12).
     */
    private static final int HEADER_SIZE = 12;

    private ImageFormats() {
    }

    /**
     * The format of the file's data, read from its first bytes (not from its name); UNKNOWN when
     * none matches.
     */
    public static ImageFormat2 fromFile(File file) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            while (read < HEADER_SIZE) {
                int count = in.read(header, read, HEADER_SIZE - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
        }
        if (read < HEADER_SIZE) {
            byte[] shorter = new byte[read];
            System.arraycopy(header, 0, shorter, 0, read);
            header = shorter;
        }
        return ImageFormat2.detect(header);
    }
}
