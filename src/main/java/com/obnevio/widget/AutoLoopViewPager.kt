/*
 * Makes a BaseViewPager advance one page every 3 s: a Runnable posted on attach, after a shrinking
 * delayLoop, starts an RxJava interval whose main-thread ticks call setCurrentItem with the next
 * index. startTimer disposes the old interval first so only one runs; touch stops it and release
 * restarts it, and detaching cancels both the Runnable and the interval.
 */
package com.obnevio.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.recyclerview.widget.PagerSnapHelper
import io.reactivex.schedulers.Schedulers
import com.evernote.widget.BaseViewPager
import app.logging.LogForest
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AutoLoopViewPager @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null
) : BaseViewPager(context, attr) {

    var pagerSnapHelper: PagerSnapHelper? = null

    private var timerDisposable: Disposable? = null

    var itemSelectedListener: OnItemSelectedListener? = null

    // 附加到窗口后开始轮播前的延迟（毫秒），每次附加时减去 3000
    var delayLoop = 0L

    private val autoScrollRunnable = Runnable {
        startTimer()
    }

    private fun startTimer() {
        timerDisposable?.dispose()
        timerDisposable = Observable.interval(3L, 3L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView startTimer currentPosition = $currentItem")
                    }
                    // currentItem is read at each tick, so a page the user dragged to is the base
                    // for the next advance.
                    setCurrentItem(currentItem + 1)
                }
    }

    private fun stopTimer() {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView stopTimer")
        }
        timerDisposable?.dispose()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Example: delayLoop 4000 becomes 1000, and with the 3 s first tick the first page change
        // comes 4 s after attach; a later attach waits only 3 s.
        delayLoop = if (delayLoop > 3000) delayLoop - 3000 else 0L
        this.postDelayed(autoScrollRunnable, delayLoop)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.removeCallbacks(autoScrollRunnable)
        stopTimer()
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        when(motionEvent?.action) {
            // A press pauses paging, and lifting or a cancelled gesture restarts the full 3 s wait.
            MotionEvent.ACTION_DOWN -> stopTimer()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startTimer()
        }
        return super.onTouchEvent(motionEvent)
    }

    /**
     * Declares no methods and is only the type of itemSelectedListener.
     */
    interface OnItemSelectedListener
}
