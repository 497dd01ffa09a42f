package com.evernote.android.camera.util;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ImageQualityConfig;

/**
 * Starts the location updates that tag the camera's pictures once the location permission is
 * granted.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * Restarts the image quality listeners, so the location providers are asked for fixes now that
     * the permission is held.
     */
    public static void requestLocationUpdates(@NonNull Context context) {
        ImageQualityConfig.init(context);
        ImageQualityConfig config = ImageQualityConfig.getInstance();
        config.setEnabled(context, false);
        config.setEnabled(context, true);
    }
}
