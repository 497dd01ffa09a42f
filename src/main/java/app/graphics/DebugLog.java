package app.graphics;

import android.util.Log;

/**
 * Debug messages under a caller's tag.
 */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
