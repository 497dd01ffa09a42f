/*
 * Turns a RecyclerView into a self-advancing carousel: a Runnable posted on attach starts an
 * RxJava interval whose ticks, observed on the main thread, smooth-scroll one item past the
 * snapped position. Touch pauses the interval and lifting restarts it, while each idle scroll
 * state reports the snapped position to the listener. Only startTimer assigns timerDisposable and
 * it disposes the old one first, so at most one interval runs; detaching cancels both the posted
 * Runnable and the interval.
 */
package com.obnevio.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * fancy RecyclerView
 * 1.自动轮播；2.用户可拖拽；3.拖拽停留一段时间后恢复自动轮播
 */
class AutoLoopRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Has to be assigned by the caller; while null, getSelectPosition gives 0 and idle scrolls
     * notify nobody.
     */
    var pagerSnapHelper: PagerSnapHelper? = null

    var mCurrentPosition = 0

    private val autoScrollRunnable = Runnable {
        startTimer()
    }

    private var timerDisposable: Disposable? = null

    @Volatile
    var canScroll = true

    // 附加到窗口后开始轮播前的延迟（毫秒），每次附加时减去 3000
    var delayLoop = 0L

    // 轮播间隔（秒）
    var loopPeriod = 3L

    /**
     * Yields the snapped child's adapter position, or 0 with no snap helper, no snap view or a
     * thrown lookup; an unbound snapped child yields -1.
     */
    private fun getSelectPosition(): Int {
        try {
            pagerSnapHelper?.findSnapView(layoutManager)?.let {
                return getChildAdapterPosition(it)
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView getSelectPosition e = ${e.message}")
            }
            return 0
        }
        return 0
    }

    private fun startTimer() {
        timerDisposable?.dispose()
        // Ticks first after 3 s, then every loopPeriod seconds; loopPeriod is read only here, so a
        // change applies from the next startTimer.
        timerDisposable = Observable.interval(3L, loopPeriod, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView: canScroll = $canScroll")
                    }
                    if (canScroll) {
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView: startTimer currentPosition = ${getSelectPosition()}")
                        }
                        // From a -1 lookup this targets position 0; canScroll false skips the
                        // scroll but keeps the interval ticking.
                        smoothScrollToPosition(getSelectPosition() + 1)
                    }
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
        // Example: delayLoop 5000 posts after 2000 ms and, with the 3 s first tick, scrolls 5 s
        // after attach; the stored 2000 becomes 0 on the next attach.
        delayLoop = if (delayLoop > 3000) delayLoop - 3000 else 0L
        this.postDelayed(autoScrollRunnable, delayLoop)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.removeCallbacks(autoScrollRunnable)
        stopTimer()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_IDLE -> {
                // Fires after drags and automatic scrolls alike, so the listener hears each page
                // the carousel settles on.
                pagerSnapHelper?.findSnapView(layoutManager)?.let {
                    val position = getChildAdapterPosition(it)
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView onScrollStateChanged currentPosition = $position")
                    }
                    mCurrentPosition = position
                    itemSelectedListener?.onItemSelected(position)
                }
            }
        }
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        when(motionEvent?.action) {
            // A press pauses auto-scroll, and lifting or a cancel restarts it with the full initial delay.
            MotionEvent.ACTION_DOWN -> {
                this.removeCallbacks(autoScrollRunnable)
                stopTimer()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startTimer()
        }
        return super.onTouchEvent(motionEvent)
    }

    var itemSelectedListener: OnItemSelectedListener? = null

    interface OnItemSelectedListener {

        fun onItemSelected(position: Int)
    }
}
