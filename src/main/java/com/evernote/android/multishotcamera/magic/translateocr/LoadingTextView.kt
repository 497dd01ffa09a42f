/*
 * Shows a loading message followed by animated dots. An animator that repeats forever in
 * one-second cycles rewrites the text on each update, but only after setLoadingContent has
 * supplied a non-empty message. The animation is restarted when the view is attached to a window
 * and cancelled when it is detached. Exceptions from the animator are caught and logged at error
 * level through LogForest.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import app.logging.LogForest

class LoadingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    private var loadingContent: String = ""

    @SuppressLint("SetTextI18n")
    private var loadingAnim: ValueAnimator? = ValueAnimator.ofInt(3).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            runCatching {
                if (loadingContent.isNotEmpty()) {
                    // The number of dots is the animated value plus one, because the loop below is
                    // inclusive; a value of 2 gives three dots, and a missing value gives one.
                    val count = it?.animatedValue as? Int ?: 0
                    var result = ""
                    for (i in 0..count) {
                        result += "."
                    }
                    text = "$loadingContent$result"
                }
            }.onFailure { t ->
                val logger = LogForest
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "LoadingTextView loadingAnim update exception:${t}")
                }
            }
        }
    }

    private fun cancelAnim() {
        runCatching {
            loadingAnim?.takeIf {
                it.isRunning
            }?.cancel()
        }.onFailure {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "LoadingTextView cancelAnim exception")
            }
        }
    }

    private fun startAnim() {
        runCatching {
            loadingAnim?.let {
                // Cancelling first means a repeated attach restarts the animation from its
                // beginning instead of leaving it mid-cycle.
                it.cancel()
                it.start()
            }
        }.onFailure {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "LoadingTextView startAnim exception")
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnim()
    }

    fun setLoadingContent(content: String) {
        // The plain message is shown without dots until the next animator update.
        this.loadingContent = content
        text = content
    }
}
