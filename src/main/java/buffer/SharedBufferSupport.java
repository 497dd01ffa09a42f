package buffer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Shared-buffer mode: live strokes are drawn into an off-screen buffer shared with the overlay
 * surface instead of into the view at onDraw. The mode is global; it can be switched only on
 * devices that support it, and starts switched off.
 */
public class SharedBufferSupport {

    private static boolean enabled = false;

    /**
     * Needs API 26 and a device that is not marked as low on memory (the buffers are full-screen
     * bitmaps).
     */
    public static boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Switches the mode and returns the new state.
     */
    public static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }

    public static void resetToDefault() {
        enabled = false;
    }
}
