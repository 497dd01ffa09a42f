package com.obnevio.filterimage

import app.logging.LogForest
import org.opencv.android.OpenCVLoader

object OpenCvInitializer {

    fun init(){
        // The load result is only logged; nothing here stops on failure.
        val openCVLoadResult = OpenCVLoader.initDebug()
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "openCV success??? $openCVLoadResult")
        }
    }
}
