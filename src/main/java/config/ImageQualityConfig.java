package config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.OrientationEventListener;

import androidx.annotation.Nullable;

import logging2.TagLogger;

/**
 * What the camera stores with a picture beside its pixels: where it was taken and which way the
 * device was held. While enabled (the camera preview runs and the location permission is
 * granted) it listens to the location providers and to the device orientation; the last fix and
 * orientation are kept for the next picture.
 */
public final class ImageQualityConfig {

    protected static final TagLogger LOGGER = TagLogger.forClass(ImageQualityConfig.class);

    /** Fixes are asked for at most this often while enabled. */
    private static final long MIN_UPDATE_INTERVAL_MS = 30_000L;

    /** The one instance, made by init. */
    public static ImageQualityConfig current;

    private final Context context;
    private final OrientationEventListener orientationListener;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (isBetter(location)) {
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private boolean enabled;
    @Nullable
    private volatile Location lastLocation;
    private volatile int deviceOrientation;

    private ImageQualityConfig(Context context) {
        this.context = context.getApplicationContext();
        orientationListener = new OrientationEventListener(this.context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Snapped to the nearest quarter turn: 44 gives 0, 46 gives 90.
                    deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                }
            }
        };
    }

    public static synchronized void init(Context context) {
        if (current == null) {
            current = new ImageQualityConfig(context);
        }
    }

    public static ImageQualityConfig getInstance() {
        return current;
    }

    /**
     * Starts or stops listening. Without the location permission only the orientation is
     * followed.
     */
    @SuppressLint("MissingPermission")
    public synchronized void setEnabled(Context context, boolean enable) {
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (enable) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            if (locationManager == null) {
                return;
            }
            for (String provider : locationManager.getProviders(true)) {
                try {
                    onLastKnown(locationManager.getLastKnownLocation(provider));
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL_MS, 0f, locationListener,
                            Looper.getMainLooper());
                } catch (SecurityException e) {
                    LOGGER.warn("no location permission for " + provider);
                }
            }
        } else {
            orientationListener.disable();
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    private void onLastKnown(@Nullable Location location) {
        if (location != null && isBetter(location)) {
            lastLocation = location;
        }
    }

    /** A newer fix wins, or one of the same age that is more accurate. */
    private boolean isBetter(Location location) {
        Location last = lastLocation;
        if (last == null) {
            return true;
        }
        if (location.getTime() != last.getTime()) {
            return location.getTime() > last.getTime();
        }
        return location.getAccuracy() < last.getAccuracy();
    }

    /** The last fix, null when none is known. */
    @Nullable
    public Location getCurrent() {
        return lastLocation;
    }

    @Nullable
    public Location getGpsLocation() {
        return lastLocation;
    }

    /**
     * Rotation to store in the picture for the way the device is held (0, 90, 180 or 270), for
     * the back camera mounted at 90 degrees as on most phones.
     */
    public int getJpegOrientation() {
        return (90 + deviceOrientation) % 360;
    }
}
