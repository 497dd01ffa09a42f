/*
 * Turns a RecyclerView into a self-advancing carousel: delayLoop ms after each attach a posted
 * Runnable starts an RxJava interval whose main-thread ticks smooth-scroll one item past the
 * snapped position while canScroll is true. startTimer disposes any previous interval before
 * subscribing, so only one ticks at once, and touch stops it on press and restarts it on release.
 * Idle scroll states record the snapped position in mCurrentPosition and notify the listener;
 * detaching cancels the Runnable and the interval.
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
class AutoLoopRecyclerViewV2 : RecyclerView {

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

    var looping = false

    var delayLoop = 0L

    // 轮播间隔（秒）
    var loopPeriod = 5L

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
        // First tick after a fixed 5 s, then every loopPeriod seconds; with delayLoop 1000 the
        // first scroll comes about 6 s after attach, the next 5 s later.
        timerDisposable = Observable.interval(5L, loopPeriod, TimeUnit.SECONDS)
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
                        // From a -1 lookup this targets position 0.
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
        // Auto-scroll starts delayLoop ms after attach.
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
                // Fires after drags and automatic scrolls alike; a snapped child without an
                // adapter position reports -1.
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
            // After release, startTimer waits the full 5 s before the next automatic scroll.
            MotionEvent.ACTION_DOWN -> stopTimer()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startTimer()
        }
        return super.onTouchEvent(motionEvent)
    }

    var itemSelectedListener: OnItemSelectedListener? = null

    interface OnItemSelectedListener {

        fun onItemSelected(position: Int)
    }
}
