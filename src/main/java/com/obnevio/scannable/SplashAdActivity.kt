package com.obnevio.scannable

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.multishotcamera.R

/**
 * Base of the launch screen. It shows the splash layout, then hands over to [initData], which
 * decides where the app goes next. No ad is shown when none is configured, so the flow goes on
 * at once.
 */
abstract class SplashAdActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_ad)
        initData()
    }

    /**
     * Called once the splash is shown.
     */
    protected abstract fun initData()

    /**
     * Leaves the splash for the camera screen.
     */
    protected abstract fun goToCameraActivity()
}
