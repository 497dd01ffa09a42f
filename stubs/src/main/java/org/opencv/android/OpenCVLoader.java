// Stands for OpenCV's Android loader org.opencv.android.OpenCVLoader (the Android build is not usable on
// this host): loads the native library that the served org.openpnp:opencv package ships for the
// machine it runs on (x86-64 or Arm).
package org.opencv.android;

public class OpenCVLoader {
    private static volatile boolean sLoaded;

    public static synchronized boolean initDebug() {
        if (!sLoaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                sLoaded = true;
            } catch (Throwable t) {
                sLoaded = false;
            }
        }
        return sLoaded;
    }
}
