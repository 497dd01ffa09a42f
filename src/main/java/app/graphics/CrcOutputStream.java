package app.graphics;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;

/**
 * Passes bytes on to the wrapped stream and adds them to a checksum on the way.
 */
public class CrcOutputStream extends FilterOutputStream {
    private final Checksum checksum;

    public CrcOutputStream(OutputStream out, Checksum checksum) {
        super(out);
        this.checksum = checksum;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        checksum.update(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        checksum.update(b, off, len);
    }
}
