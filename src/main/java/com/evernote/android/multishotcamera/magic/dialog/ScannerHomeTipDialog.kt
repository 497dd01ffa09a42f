/*
 * Shows a centered, wrap-content tip dialog for the current scan type, fills its title,
 * description and animated banner, and records show, opt-out and got-it events. onCreate builds
 * the view through initView, which sets text and checkbox state, wires listeners and then loads
 * the gif through showTipType; the show event is sent last. The gif drawable is the only state
 * kept across calls: showTipType creates it lazily and dismiss recycles and clears it.
 */
package com.evernote.android.multishotcamera.magic.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * The text, gif, stored preference and tracking category all follow PreviewInfo.scanFileType.
 * Only TABLE_OCR and IMAGE_PUZZLE are handled; any other type shows the layout unchanged and sends
 * no events.
 */
class ScannerHomeTipDialog(val activity: Activity) : AlertDialog(activity, R.style.cmn_feature_switch_style) {

    /**
     * Banner animation, created in showTipType and released in dismiss so its frame memory does
     * not outlive the dialog.
     */
    private var fileGif: GifDrawable? = null

    override fun dismiss() {
        // Nulling after recycle keeps the elvis check in showTipType from handing out a recycled
        // drawable.
        fileGif?.recycle()
        fileGif = null
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.evernote.android.multishotcamera.R.layout.scn_home_tip_dialog__layout)
        window?.let {
            it.setGravity(Gravity.CENTER)
            val wlp = it.attributes
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = wlp
        }
        setCanceledOnTouchOutside(true) // 是否点击Dialog外部消失
        setCancelable(true)
        initView()
        track("show")
    }

    private fun initView() {
        val notShowCheckBox = findViewById<AppCompatCheckBox?>(R.id.card_back_home_not_show_checkbox)
        when (PreviewInfo.scanFileType) {
            ScanFileType.TABLE_OCR -> {
                // The checkbox is set from the preference before its listener is attached below,
                // so this initial value is not written back and sends no not_ask_again event.
                notShowCheckBox?.isChecked = PrefKeys.tableOcrHomeTipShow.value
                findViewById<TextView?>(id.home_tip_title)?.text = activity.getString(R.string.amsc_home_tip_table_ocr)
                findViewById<TextView?>(id.home_tip_desc)?.text = activity.getString(R.string.amsc_home_tip_table_ocr_desc)
            }
            ScanFileType.IMAGE_PUZZLE -> {
                notShowCheckBox?.isChecked = PrefKeys.imagePuzzleHomeTipShow.value
                findViewById<TextView?>(id.home_tip_title)?.text = activity.getString(R.string.amsc_home_tip_image_puzzle)
                findViewById<TextView?>(id.home_tip_desc)?.text = activity.getString(R.string.amsc_home_tip_image_puzzle_desc)
            }
            else -> {}
        }
        // Writes each new checked state straight into the preference for the current type; only a
        // change to checked is tracked, and unchecking sends nothing.
        notShowCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            when (PreviewInfo.scanFileType) {
                ScanFileType.TABLE_OCR -> PrefKeys.tableOcrHomeTipShow.value = isChecked
                ScanFileType.IMAGE_PUZZLE -> PrefKeys.imagePuzzleHomeTipShow.value = isChecked
                else -> {}
            }
            if (isChecked) {
                track("not_ask_again")
            }
        }

        // track reads PreviewInfo.scanFileType rather than dialog state, so sending the event
        // after dismiss still reports the right category.
        findViewById<TextView>(id.got_it)?.setOnClickListener {
            dismiss()
            track("got_it_click")
        }

        showTipType()
    }

    /**
     * Maps the scan type to its event category, e.g. TABLE_OCR with "show" sends
     * ("table_ocr_home_tip", "show", "").
     */
    fun track(action: String) {
        when (PreviewInfo.scanFileType) {
            ScanFileType.TABLE_OCR -> {
                TrackingHelper.trackEvent("table_ocr_home_tip", action, "")
            }
            ScanFileType.IMAGE_PUZZLE -> {
                TrackingHelper.trackEvent("image_puzzle_home_tip", action, "")
            }
            else -> {}
        }
    }

    private fun showTipType() {
        try {
            when (PreviewInfo.scanFileType) {
                ScanFileType.TABLE_OCR -> {
                    // Reuses a drawable that is already held and resets it so the animation
                    // restarts from its first frame; the asset name selects the gif for this type.
                    fileGif = fileGif ?: GifDrawable(activity.assets, "table_ocr_home_tip_file.gif")
                    fileGif?.reset()
                    findViewById<GifImageView>(id.home_tip_banner)?.setImageDrawable(fileGif)
                }
                ScanFileType.IMAGE_PUZZLE -> {
                    fileGif = fileGif ?: GifDrawable(activity.assets, "image_puzzle_home_tip_paper.gif")
                    fileGif?.reset()
                    findViewById<GifImageView>(id.home_tip_banner)?.setImageDrawable(fileGif)
                }
                else -> {
                    // no-op
                }
            }
        } catch (e: Throwable) {
            // If GifDrawable throws, for example on a missing asset, the error is logged at INFO
            // and the dialog stays open without the gif.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - showTipType error $e")
            }
        }
    }
}
