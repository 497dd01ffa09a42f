/*
 * Small display helpers. Date formatting takes the reusable Formatter path only when both a
 * Formatter and a builder are given. A layer-type setter skips calls that would change nothing. A
 * check reports an exception when the native camera library is unavailable.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.View;

import com.evernote.android.pagecam.NativeLoader;
import com.evernote.util.SystemUtils;

import java.util.Formatter;

public class DisplayUtils {
    public static String formatDateRange(Context context, Formatter formatter, StringBuilder stringBuilder, long milliseconds, int flags) {
        if (formatter == null || stringBuilder == null) {
            // Without both reusable objects, the plain overload allocates its own formatter for
            // this call.
            return DateUtils.formatDateRange(context, milliseconds, milliseconds, flags);
        }
        return DateFormatter.formatDateRange(context, formatter, stringBuilder, milliseconds, flags);
    }

    public static void setSoftwareLayer(View view) {
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
        setLayerTypeSafely(view, 1, null);
    }

    @SuppressLint({"NewApi"})
    public static void setLayerTypeSafely(View view, int layerType, Paint paint) {
        if (view.getLayerType() != layerType) {
            view.setLayerType(layerType, paint);
        }
    }

    public static boolean isCameraLibraryLoaded() {
        boolean available = NativeLoader.INSTANCE.isAvailable();
        // The failure is reported, but the caller still gets false and decides what to do.
        if (!available) {
            SystemUtils.reportException(new Exception("Native camera library failed to load!"));
        }
        return available;
    }
}
