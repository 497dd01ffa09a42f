/*
 * Shows a full-screen loading overlay that plays scanner_loading.gif from the activity's assets in
 * a GifImageView. The GIF is decoded when the dialog is created. The drawable is taken off the
 * view when the dialog's window is detached.
 */
package com.obnevio.library.ocr.ui

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.obnevio.library.ocr.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Ocr页面加载中浮层
 */
class OcrLoadingDialog(private val activity: Activity) : AlertDialog(activity, R.style.FullScreenLoadingDialogTheme) {

    private fun initView() {
        // GifDrawable opens the asset at once, so a missing or unreadable file throws here, during
        // onCreate.
        val gifFromAssets = GifDrawable(activity.assets, "scanner_loading.gif")
        val gifImageView = findViewById<GifImageView>(R.id.ocr_loading_img)
        gifImageView?.setImageDrawable(gifFromAssets)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_dialog_loading)

        initView()
    }

    /**
     * Clearing the drawable drops the view's hold on the decoded GIF once the dialog leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        findViewById<GifImageView>(R.id.ocr_loading_img)?.setImageDrawable(null)
    }
}
