package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Called once the view has a size other than 0 x 0.
     */
    public interface MeasureMeantCallback {
        void onMeasured(View view, int width, int height);
    }

    /**
     * Rounded pixel size of {@code dp} on this context's display.
     */
    public static int dpToPixels(@NonNull Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The system's status bar height, 0 when the system does not name one.
     */
    public static int getStatusBarHeight(@NonNull Resources resources) {
        return getSystemDimension(resources, "status_bar_height");
    }

    /**
     * The navigation bar's height when it sits at the bottom ({@code bottom} true), or its width when
     * it stands at the side; 0 when the system does not name one.
     */
    public static int getNavBarHeight(@NonNull Activity activity, boolean bottom) {
        return getSystemDimension(activity.getResources(), bottom ? "navigation_bar_height" : "navigation_bar_width");
    }

    private static int getSystemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Runs the callback right away when the view is already measured, else after its first layout
     * that gives it a size.
     */
    public static void waitForFirstMeasureMent(@NonNull final View view, @NonNull final MeasureMeantCallback callback) {
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            callback.onMeasured(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() <= 0 && view.getHeight() <= 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onMeasured(view, view.getWidth(), view.getHeight());
            }
        });
    }
}
