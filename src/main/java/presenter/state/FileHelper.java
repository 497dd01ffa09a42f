package presenter.state;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes for the presenter state files.
 */
final class FileHelper {

    private FileHelper() {
    }

    static void delete(@NonNull File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("could not delete " + file);
        }
    }

    @NonNull
    static byte[] readBytes(@NonNull File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("unexpected end of " + file);
                }
                read += n;
            }
        }
        return data;
    }

    /**
     * Creates the parent folder when needed and replaces the file's content.
     */
    static void writeBytes(@NonNull File file, @NonNull byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("could not create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
