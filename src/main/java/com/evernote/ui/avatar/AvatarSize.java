package com.evernote.ui.avatar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evernote.Evernote;
import com.evernote.util.SystemServices;

/**
 * enum for holding on to the sizes of avatars.
 *
 */
public enum AvatarSize {
    // values here are in density-independent pixels
    SMALL(48),
    MEDIUM(64),
    LARGE(128),
    XLARGE(256);

    // Size of the image in pixels.
    int mWidthHeightPx;

    /**
     * Each pixel size is fixed once, when the enum is loaded, from the default display density.
     * For example, density 2.0 gives MEDIUM ceil(2.0 * 64) = 128 px.
     */
    AvatarSize(int sizeDP) {
        Context context = Evernote.getAppContext();
        WindowManager wm = SystemServices.getWindowManager(context);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        mWidthHeightPx = (int) Math.ceil(metrics.density * sizeDP);

    }

    /**
     * Provides the most appropriate size for the given length of a square area.
     *
     * @param widthPx the width on the screen in pixels.
     * @return the smallest avatar size that covers the given width, or {@link #XLARGE}.
     */
    public static AvatarSize getAvatarSizeFor(int widthPx) {

        // Depends on the constants being declared smallest first. With the 4 px slack at density
        // 2.0, a width of 132 still picks MEDIUM.
        for (AvatarSize s : AvatarSize.values()) {
            // here we sort of fudge that number by a little because
            // the size of the view may not always agree with the actual
            // size on screen.
            if (widthPx <= s.getWidthPx() + 4) {
                return s;
            }
        }

        return XLARGE;
    }

    public int getHeightPx() {
        return mWidthHeightPx;
    }

    public int getWidthPx() {
        return mWidthHeightPx;
    }


}
