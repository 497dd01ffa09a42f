package app.graphics;

import java.io.File;

/**
 * File tree helpers.
 */
public class IoUtils {

    /**
     * Deletes the files under dir, then dir itself when includeRoot is set. Returns false if
     * anything could not be deleted.
     */
    public static boolean deleteTree(File dir, boolean includeRoot) {
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= deleteTree(child, true);
                } else {
                    ok &= child.delete();
                }
            }
        }
        if (includeRoot && dir.exists()) {
            ok &= dir.delete();
        }
        return ok;
    }
}
