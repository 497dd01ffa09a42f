package start;

import java.io.File;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The host's steps that run inside the program's sandbox, before and after the Application starts. */
public final class HostSteps {

    private HostSteps() {
    }

    /** As on a phone with storage: the external storage is mounted, and every directory has the room of this disk. */
    public static void beforeStart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File disk = new File(System.getProperty("java.io.tmpdir"));
        ShadowStatFs.registerStats("/", blocks(disk.getTotalSpace()), blocks(disk.getUsableSpace()),
                blocks(disk.getUsableSpace()));
    }

    /** The Application has started: the stand-in services start, before any screen does. */
    public static void started() {
        Services.start(RuntimeEnvironment.getApplication());
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }
}
