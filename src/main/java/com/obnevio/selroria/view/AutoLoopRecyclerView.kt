/*
 * Runs a RecyclerView carousel that moves forward one item every 3 seconds using an Rx interval
 * timer, always scrolling to the snapped item's adapter position plus one. Attaching posts a start
 * after delayLoop; detaching removes that pending start and disposes the timer. A touch pauses the
 * timer, and the canScroll flag can skip ticks. setPagerSnapHelper must be called first, because
 * both the next-position step and the selection callback find the current item through the snap
 * helper.
 */
package com.obnevio.selroria.view

import android.util.Log

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import app.logging.LogForest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AutoLoopRecyclerView : RecyclerView {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  private var disposable: Disposable? = null
  /**
   * Start delay in milliseconds, read on attach; for example 5000 becomes 2000, so with the
   * timer's own 3 s the first scroll still comes at 5 s.
   */
  var delayLoop = 0L
  /**
   * Read on every tick on the main thread; false only skips that tick and leaves the timer
   * running.
   */
  @Volatile
  var canScroll = true
  private var snapHelper: PagerSnapHelper? = null

  private val startRunnable = Runnable {
    startTimer()
  }

  var itemSelectedListener: OnItemSelectedListener? = null

  /**
   * Falls back to 0 when no snap helper is set, nothing is snapped, or the lookup throws, so a
   * tick then scrolls to position 1.
   */
  private fun getSelectPosition(): Int {
    try {
      val centerView = snapHelper?.findSnapView(layoutManager)
      if (null != centerView) {
        return getChildAdapterPosition(centerView)
      }
    } catch (e: Exception) {
      LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView getSelectPosition e = " + e.message)
    }
    return 0
  }

  private fun startTimer() {
    // Drops any earlier subscription so repeated starts, such as one per touch release, never
    // stack timers.
    disposable?.dispose()
    disposable = Observable.interval(3, 3, TimeUnit.SECONDS)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView: canScroll = $canScroll")
        if (canScroll) {
          LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView: startTimer currentPosition = ${getSelectPosition()}")
          smoothScrollToPosition(getSelectPosition() + 1)
        }
      }
  }

  private fun stopTimer() {
    LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView stopTimer")
    // The old Disposable stays in the field; the next startTimer replaces it.
    disposable?.dispose()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // the timer's first tick already comes after 3 s, so that much is taken off the start delay
    if (delayLoop > 3000L) {
      delayLoop -= 3000L
    } else {
      delayLoop = 0L
    }

    postDelayed(startRunnable, delayLoop)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Without this, a detach before the delay runs out would still start the timer later.
    removeCallbacks(startRunnable)
    stopTimer()
  }

  override fun onScrollStateChanged(state: Int) {
    super.onScrollStateChanged(state)
    if (state == RecyclerView.SCROLL_STATE_IDLE) {
      val centerView = snapHelper?.findSnapView(layoutManager)
      if (null != centerView) {
        val currentPosition = getChildAdapterPosition(centerView)
        LogForest.log(Log.DEBUG, null, null, "###### AutoLoopRecyclerView onScrollStateChanged currentPosition = $currentPosition")
        // Fires after every settle, whether the scroll came from the timer or from a user swipe.
        itemSelectedListener?.onItemSelected(currentPosition)
      }
    }
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // The timer pauses while a finger is down and starts again on release or a cancel.
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {
        stopTimer()
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        startTimer()
      }
    }

    return super.onTouchEvent(event)
  }

  fun setPagerSnapHelper(snapHelper: PagerSnapHelper?) {
    this.snapHelper = snapHelper
  }

  interface OnItemSelectedListener {
    fun onItemSelected(position: Int)
  }
}
