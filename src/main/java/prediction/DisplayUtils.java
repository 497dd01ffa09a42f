package prediction;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.View;

/**
 * Display rotation and draw-buffer helpers for the live-stroke overlay. Rotations are the
 * Surface.ROTATION_* values.
 */
public class DisplayUtils {

    /**
     * The platform gives apps no call to pin a surface's buffer to the natural display
     * orientation, so overlay surfaces always follow the display and need no rotation fix.
     */
    public static boolean needsRotationFix(Context context) {
        return false;
    }

    /**
     * Off-screen draw buffers are full-screen bitmaps; they are used unless the device is marked
     * as low on memory.
     */
    public static boolean supportsDrawBuffer(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }

    public static int getDisplayRotation(View view) {
        Display display = view.getDisplay();
        return display != null ? display.getRotation() : Surface.ROTATION_0;
    }

    /**
     * Only used together with a rotation fix; surfaces follow the display here (see
     * needsRotationFix), so there is nothing to record.
     */
    public static void setDisplayRotation(View view, int rotation) {
    }

    /**
     * Surfaces follow the display here (see needsRotationFix), so there is nothing to pin.
     */
    public static void setFixedRotation(Surface surface, boolean fixed) {
    }

    /**
     * Maps a rectangle of a width x height view into the surface buffer turned by rotation.
     */
    public static Rect rotateRect(Rect rect, int rotation, int width, int height) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return new Rect(rect.top, width - rect.right, rect.bottom, width - rect.left);
            case Surface.ROTATION_180:
                return new Rect(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
            case Surface.ROTATION_270:
                return new Rect(height - rect.bottom, rect.left, height - rect.top, rect.right);
            default:
                return new Rect(rect);
        }
    }

    /**
     * Turns the canvas of the surface buffer so drawing in view coordinates lands right.
     */
    public static void rotateCanvas(Canvas canvas, int rotation, int width, int height) {
        if (canvas == null) {
            return;
        }
        switch (rotation) {
            case Surface.ROTATION_90:
                canvas.translate(0, width);
                canvas.rotate(-90);
                break;
            case Surface.ROTATION_180:
                canvas.translate(width, height);
                canvas.rotate(180);
                break;
            case Surface.ROTATION_270:
                canvas.translate(height, 0);
                canvas.rotate(90);
                break;
            default:
                break;
        }
    }
}
