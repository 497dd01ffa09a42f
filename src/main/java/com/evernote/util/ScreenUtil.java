package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.evernote.android.camera.util.SizeSupport;

/**
 * Screen class questions. The methods without a Context read the device's own configuration, so
 * they give the same answer in every window.
 */
public final class ScreenUtil {

    /**
     * The smallest width, in dp, from which a device counts as a tablet (the sw600dp resources).
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Screens whose long side is at least this many times the short side count as tall (18:9 and
     * longer).
     */
    private static final float TALL_SCREEN_RATIO = 1.9f;

    private ScreenUtil() {
    }

    public static boolean isTablet() {
        return isTablet(Resources.getSystem().getConfiguration());
    }

    public static boolean isTablet2() {
        return isTablet();
    }

    private static boolean isTablet(Configuration configuration) {
        return configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * Large or extra-large screen layout, as the layout-large resources see it.
     */
    public static boolean isLargeScreenLayout() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen() {
        return isLargeScreenLayout();
    }

    public static boolean isTallScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide >= shortSide * TALL_SCREEN_RATIO;
    }

    /**
     * The parallax effect of paged galleries is kept to phones: on a tablet the pages are wide
     * and the effect looks off.
     */
    public static boolean isParallaxEnabled(@NonNull Context context) {
        return !isTablet(context.getResources().getConfiguration());
    }

    /**
     * The size of the window's display in pixels; with includeDecorations the full display,
     * system bars included.
     */
    @NonNull
    public static SizeSupport getScreenSize(@NonNull Context context, boolean includeDecorations) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (includeDecorations) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return new SizeSupport(metrics.widthPixels, metrics.heightPixels);
    }
}
