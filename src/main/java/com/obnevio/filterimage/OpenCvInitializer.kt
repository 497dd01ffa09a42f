/*
 * Loads OpenCV's native libraries with OpenCVLoader.initDebug and logs the boolean result at INFO;
 * a failed load is only logged.
 */
package com.obnevio.filterimage

import android.util.Log
import app.logging.LogForest
import org.opencv.android.OpenCVLoader

object OpenCvInitializer {

    fun init(){
        val openCVLoadResult = OpenCVLoader.initDebug()
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "openCV success??? $openCVLoadResult")
        }
    }
}
