// Android's pipe (ParcelFileDescriptor.createPipe): the read end reads what is written into the write end, waiting
// for it until the write end is closed. Robolectric's pipe is a temporary file, whose reader finds its end at once
// when it reads before the writer has written (the collect gallery's content provider writes a picture's bytes on its
// own thread, so a note saved from it got an empty picture). This makes a named pipe (the host's mkfifo) and opens
// its two ends as files, the write end first, so neither waits for the other.
package host;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowPipe extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(),
                UUID.randomUUID().toString());
        try {
            if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) {
                throw new IOException("no named pipe " + fifo);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
        ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
        fifo.delete();
        return new ParcelFileDescriptor[] {read, write};
    }
}
