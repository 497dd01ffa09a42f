package com.evernote.android.multishotcamera.magic.erase

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import app.logging.LogForest

import com.evernote.PrefKeys
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.widget.IndicatorView

import io.reactivex.disposables.Disposable

import io.reactivex.Observable

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Centered tip dialog that alternates between two animated GIF banners every three seconds, with a
 * two-dot indicator tracking which one is shown. initView wires the "don't show again" checkbox to
 * a preference, starts a repeating timer and shows the first tip. Each tick advances a counter,
 * and showTipType picks the tip from that counter's parity. dismiss stops the timer and releases
 * both GIFs, and tracking events are sent on show, on "got it" and when the checkbox is checked.
 */
class EraseWriteHomeTipDialog(val activity: Activity) : AlertDialog(activity, R.style.ActionSheetDialog) {

    /**
     * Holds the running tick subscription, which dismiss disposes.
     */
    private var mDisposable: Disposable? = null

    /**
     * Grows by one per tick. Only its remainder modulo 2 chooses the tip.
     */
    private var realPosition = 0
    private val dataList = EraseTip.values()

    /**
     * Each GIF is created on first use, reused on later ticks, and recycled and nulled in dismiss.
     */
    private var fileGif: GifDrawable? = null
    private var paperGif: GifDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.en_scan_dialog_magic_erase_write_tip)
        window?.also { window ->
            window.setGravity(Gravity.CENTER)
            val lp = window.attributes.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            window.attributes = lp
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
        track("show")
    }

    private fun initView() {
        findViewById<AppCompatCheckBox>(R.id.cb_tip_show)?.let {
            // Starts from the stored preference. Every toggle writes the new value back, but only
            // a check sends a tracking event.
            it.isChecked = PrefKeys.eraseWriteHomeTipShow.value
            it.setOnCheckedChangeListener { _, isChecked ->
                PrefKeys.eraseWriteHomeTipShow.value = isChecked
                if (isChecked) {
                    track("not_ask_again")
                }
            }
        }
        findViewById<TextView>(R.id.tv_got_it)?.setOnClickListener {
            dismiss()
            track("got_it_click")
        }
        // Two dots match the two positions chosen by rem(2).
        findViewById<IndicatorView>(R.id.erase_tip_indicator)?.setCount(2)
        realPosition = 0
        showTipType()
        startTimer()
    }

    private fun showTipType() {
        kotlin.runCatching {
            // For example, realPosition 3 gives 3 rem 2 = 1, selecting dataList[1]. 4 gives
            // dataList[0].
            val tip = dataList[realPosition.rem(2)]
            when (tip) {
                EraseTip.ERASE_FILE -> {
                    if (fileGif == null) {
                        fileGif = GifDrawable(activity.assets, "erase_home_tip_file.gif")
                    }
                    // reset restarts the animation from its first frame each time its tip comes
                    // around.
                    fileGif?.reset()
                    findViewById<GifImageView>(R.id.erase_tip_banner)?.setImageDrawable(fileGif)
                    findViewById<IndicatorView>(R.id.erase_tip_indicator)?.setCurrentIndex(0)
                }
                EraseTip.ERASE_PAPER -> {
                    if (paperGif == null) {
                        paperGif = GifDrawable(activity.assets, "erase_home_tip_paper.gif")
                    }
                    paperGif?.reset()
                    findViewById<GifImageView>(R.id.erase_tip_banner)?.setImageDrawable(paperGif)
                    findViewById<IndicatorView>(R.id.erase_tip_indicator)?.setCurrentIndex(1)
                }
            }
        }.exceptionOrNull()?.let {
            // A failure, such as a GIF asset that cannot be loaded, is only logged at INFO when
            // loggable, and the banner keeps its previous image.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - showTipType error $it")
            }
        }

    }

    private fun startTimer() {
        // Disposing any earlier subscription keeps a single timer running.
        mDisposable?.dispose()
        // The first tick comes three seconds after the start, then one every three seconds. Ticks
        // are delivered on the main thread because showTipType touches views.
        mDisposable = Observable.interval(3L, 3L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                realPosition += 1
                showTipType()
            }
    }

    override fun dismiss() {
        // The timer is stopped before the GIFs are recycled, so no tick can set a recycled
        // drawable.
        mDisposable?.dispose()
        fileGif?.recycle()
        fileGif = null
        paperGif?.recycle()
        paperGif = null
        super.dismiss()
    }

    fun track(action: String) {
        TrackingHelper.trackEvent("remove_writing_tip", action, "")
    }
}
