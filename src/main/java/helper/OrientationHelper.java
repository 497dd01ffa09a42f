package helper;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The way the display is turned, for the camera's orientation maths: the display rotation in degrees
 * and whether the screen is in portrait.
 */
public final class OrientationHelper {

    private static Context appContext;

    private OrientationHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @return the rotation of the default display in degrees: 0, 90, 180 or 270
     */
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * @return the display rotation in degrees, read through the context given to {@link #init}
     */
    public static int getRotation() {
        return getRotation(appContext);
    }

    public static boolean isPortrait() {
        return appContext != null
                && appContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
