/*
 * Feeds camera preview frames into page detection on a single background worker and passes the
 * results to a fixed list of consumers. Enabling registers with the camera controller, creates a
 * one-thread pool, and starts the consumers; disabling reverses this. Each accepted frame is
 * converted from YUV, given to consumers as an image, and run through the scheduler's auto-capture
 * transform. The result is then screened for stale start-up results and area validity, and given
 * to consumers as a quad. Consumers hold a back-reference only during each callback, which lets
 * them poll for cancellation and the logging flag.
 */
package com.evernote.android.multishotcamera.analyze;

import android.content.Context;
import android.graphics.Rect;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.util.MultiShotYuvConverter;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.pagecam.AutoCaptureResult;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.NativeLoader;
import com.evernote.android.pagecam.PageCamEngine;
import com.evernote.android.pagecam.PageCamQuad;
import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.android.pagecam.Rotation2;
import com.evernote.android.pagecam.ScanMode;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import logging2.TagLogger;

/**
 * Runs the page detection on camera preview frames and passes the results on. (see {@link PageCamScheduler})
 *
 * @see QuadConsumer
 */
public class PageCamFrameCallback implements CameraController.FrameCallback {

    /**
     * Default number of frames between timing log lines; one frame in this many sets mPrintLog.
     */
    private static final int PRINT_LOG_THRESHOLD = 120;

    private final MultiShotYuvConverter mYuvConverter;
    /**
     * Passed to QuadUtil.checkAreaValid on every frame; null skips the containment check there.
     */
    private Rect mPreviewBounds = null;
    private final TimeTracker mTimeTrackerYuvConversion;
    private final TimeTracker mTimeTrackerOnFrame;

    private final Context mApplicationContext;
    private final CameraController mCameraHolder;
    private final QuadConsumer[] mQuadConsumers;
    private final boolean mForceCpu;

    /**
     * Non-null exactly while enabled, because isEnabled reads this field; clearing it makes
     * isCancelled true for work already running.
     */
    private ExecutorService mThreadPool;
    private int mPrintLogCounter;
    private boolean mPrintLog;
    /**
     * Frames left after enable during which a quad repeating mLastConfidence is discarded; set to
     * 3 on enable and to 0 as soon as a frame's confidence differs.
     */
    private int mFirstRunCounter;
    /**
     * Reference confidence for the start-up check; -1 means none yet, and the check also requires
     * a value above 0, so it cannot match then.
     */
    private int mLastConfidence;

    /**
     * Together with mChangedQuietAccess this forms a two-frame sequence after enable: the first
     * frame turns the scheduler transform off, the second turns it back on.
     */
    private boolean mQuietAccess;
    private boolean mChangedQuietAccess;

    private final int mPrintLogThreshold;
    private boolean mRenderScriptEnabled;

    public PageCamFrameCallback(Context context, MagicIntent intent, QuadConsumer... consumers) {
        mApplicationContext = context.getApplicationContext();
        mCameraHolder = CameraController.getInstance();
        mForceCpu = intent.isUseCpuAutoCapture();
        // Logging raw quads sets the threshold to 1, so every frame logs.
        mPrintLogThreshold = intent.isLogRawQuad() ? 1 : PRINT_LOG_THRESHOLD;
        mYuvConverter = new MultiShotYuvConverter(mApplicationContext);
        mTimeTrackerYuvConversion = PerformanceTracker.get(4);
        mTimeTrackerOnFrame = PerformanceTracker.get(5);
        int depth = 10;
        mTimeTrackerYuvConversion.setPauseDepth(depth);
        mTimeTrackerOnFrame.setPauseDepth(depth);
        mQuadConsumers = consumers;
        mLastConfidence = -1;
        mRenderScriptEnabled = true;
    }

    /**
     * Unregisters first so no new frames arrive, then shuts the pool down; only when blocking does
     * it wait, up to three seconds, for queued work and log the wait. Consumers are stopped either
     * way.
     */
    private synchronized void disable(boolean blocking) {
        if (!isEnabled()) {
            return;
        }

        mCameraHolder.removeFrameCallback(this);
        setSensorsEnabled(false);

        float estimatedFrameTime = -1;
        ExecutorService pool = mThreadPool;
        // Cleared before shutdown so onFrame and isCancelled see the disabled state at once.
        mThreadPool = null;
        if (pool != null) {
            pool.shutdown();

            if (blocking) {
                try {
                    final long nanos = System.nanoTime();
                    pool.awaitTermination(3, TimeUnit.SECONDS);
                    // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 2,500,000 ns logs
                    // as 2.5ms.
                    estimatedFrameTime = (System.nanoTime() - nanos) / 1000000f;
                } catch (InterruptedException ex) {
                    TagLogger.error(ex);
                }
            }
        }

        // stop all subsequent consumers
        for (int i = 0, count = mQuadConsumers.length; i < count; ++i) {
            mQuadConsumers[i].onStop();
        }

        if (estimatedFrameTime != -1) {
            TagLogger.info("disabled, waited %.1fms", estimatedFrameTime);
        } else {
            TagLogger.info("disabled");
        }
    }

    /**
     * Returns without change if already enabled or the native library is unavailable; in the
     * latter case isEnabled stays false.
     */
    private synchronized void enable() {
        if (isEnabled()) {
            return;
        }

        if (!NativeLoader.INSTANCE.isAvailable()) {
            return;
        }

        mQuietAccess = false;
        mFirstRunCounter = 3;
        // Create the thread pool that runs a single task.
        mThreadPool = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1),
                new ThreadPoolExecutor.DiscardPolicy());
        // Registered after the pool exists, since onFrame ignores every frame while mThreadPool is
        // null.
        mCameraHolder.addFrameCallback(this);
        setSensorsEnabled(true);

        // notify all subsequent consumers
        for (int i = 0, count = mQuadConsumers.length; i < count; ++i) {
            mQuadConsumers[i].onStart();
        }

        TagLogger.info("enabled");

    }

    /**
     * Starts or stops the scheduler's transform setup; called in step with frame-callback
     * registration.
     */
    private void setSensorsEnabled(boolean enabled) {
        PageCamScheduler.INSTANCE.initTransform(mApplicationContext, enabled);
    }

    @Override
    public synchronized void onFrame(final byte[] data, final int width, final int height, final int format) {
        if (mThreadPool == null) {
            return;
        }
        // Frames arriving while the queue is full are dropped by the pool's discard policy.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                onFrameBackground(data, width, height, format);
            }
        });
    }

    /**
     * Uses RGBA when RenderScript is both enabled here and supported, otherwise grayscale; the
     * same bytes go to every consumer's onNewImage and, from onFrameBackground, to transformRgba.
     */
    protected byte[] getImageData(byte[] yuvImageData, int width, int height, int format) {
        mTimeTrackerYuvConversion.start();
        byte[] ret;

        if (mRenderScriptEnabled && mYuvConverter.isRenderScriptSupported()) {
            ret = mYuvConverter.convertYuvToRgbaByte(yuvImageData, width, height, format);
        } else {
            ret = mYuvConverter.convertYuvToGrayscaleFast(yuvImageData, width, height);
        }

        mTimeTrackerYuvConversion.stop();
        if (mPrintLog) {
            TagLogger.info("Time yuv conversion to %s %dms count %d",
                    mYuvConverter.isRenderScriptSupported() ? "RGBA" : "JPEG",
                    mTimeTrackerYuvConversion.getAverageMillis(),
                    mTimeTrackerYuvConversion.getCount());
        }

        for (int i = 0, count = mQuadConsumers.length; i < count; ++i) {
            QuadConsumer consumer = mQuadConsumers[i];
            consumer.setPageCamFrameCallback(this);
            consumer.onNewImage(ret, width, height);
            consumer.setPageCamFrameCallback(null);
        }
        return ret;
    }

    /**
     * Runs on the pool thread and blocks until the scheduler worker returns; any error yields
     * AutoCaptureResult.DEFAULT instead of throwing.
     */
    protected void onFrameBackground(byte[] yuvImageData, final int width, final int height, int format) {
        mTimeTrackerOnFrame.start();

        if (!mQuietAccess) {
            PageCamScheduler.INSTANCE.setTransformEnabled(false);
            mQuietAccess = true;
            mChangedQuietAccess = true;
        } else if (mChangedQuietAccess) {
            PageCamScheduler.INSTANCE.setTransformEnabled(true);
            mChangedQuietAccess = false;
        }

        // Convert the YUV frame and hand it to the image consumers
        final byte[] rgbaData = getImageData(yuvImageData, width, height, format);

        AutoCaptureResult autoCaptureResult = (AutoCaptureResult) PageCamScheduler.INSTANCE.runOnWorker(ScanMode.AUTO, true, new Function1<PageCamEngine, AutoCaptureResult>() {
            @Override
            public AutoCaptureResult invoke(PageCamEngine engine) {
                // This lambda runs on the scheduler worker and sets the shared logging flag; with
                // the default 120, frames 120, 240 and so on log.
                mPrintLog = ++mPrintLogCounter % mPrintLogThreshold == 0;
                if (!mPrintLog) {
                    engine.setUseCpu(false);
                }

                if (mForceCpu && mPrintLog) {
                    TagLogger.info("Forcing CPU for auto-capture");
                }

                return engine.transformRgba(rgbaData, width, height, Rotation2.NOP, mForceCpu);
            }
        }).onErrorReturnItem(AutoCaptureResult.DEFAULT).blockingGet();


        // Disabling during the blocking call ends the frame here, before any consumer sees its
        // quad.
        if (isCancelled()) {
            return;
        }

        AutoCaptureState state = autoCaptureResult.getState();
        PageCamQuad quad = autoCaptureResult.getQuad();

        // During the first frames after a fresh start, a quad with the previous confidence is reset.
        if (mFirstRunCounter > 0) {
            // Example: last confidence 80 before disable and the first new frame also 80, so that
            // quad is replaced by an empty SEARCHING one; a frame with 75 ends the window at once.
            --mFirstRunCounter;
            int currentConfidence = quad.getConfLevel();
            if (currentConfidence == mLastConfidence && mLastConfidence > 0) {
                TagLogger.debug("Reset quad after fresh start, counter %d, confidence %d", mFirstRunCounter, quad.getConfLevel());
                quad.recycle();
                quad = PageCamQuad.empty();
                state = AutoCaptureState.SEARCHING;
            } else {
                mFirstRunCounter = 0;
            }
        }

        // An invalid area only downgrades the state to SEARCHING; the quad itself is still
        // delivered, with areaValid passed along.
        boolean areaValid = QuadUtil.checkAreaValid(quad, mPreviewBounds);
        if (!areaValid) {
            state = AutoCaptureState.SEARCHING;
        }

        for (int i = 0, count = mQuadConsumers.length; i < count; ++i) {
            QuadConsumer consumer = mQuadConsumers[i];
            consumer.setPageCamFrameCallback(this);
            consumer.onNewQuad(quad, autoCaptureResult.getLocateFlags(), state, areaValid);
            consumer.setPageCamFrameCallback(null);
        }

        // The reference updates only when the counter is zero after this frame's check, so earlier
        // frames inside the window leave it unchanged.
        if (mFirstRunCounter == 0) {
            mLastConfidence = quad.getConfLevel();
        }

        // Recycled after every consumer has returned, so consumers should not rely on the quad
        // after onNewQuad.
        quad.recycle();

        mTimeTrackerOnFrame.stop();
        if (mPrintLog) {
            TagLogger.info("Time onFrame %dms count %d", mTimeTrackerOnFrame.getAverageMillis(), mTimeTrackerOnFrame.getCount());
        }
    }

    /**
     * Check whether processing should stop.
     * It's up to the consumers to check for this variable and leave as soon as possible.
     *
     * @return True if PageCamFrameCallback was already disabled or the thread was interrupted.
     */
    protected boolean isCancelled() {
        return !isEnabled() || Thread.currentThread().isInterrupted();
    }

    public synchronized boolean isEnabled() {
        return mThreadPool != null;
    }

    /**
     * Disabling does not wait; a frame in progress sees isCancelled after its engine call and
     * returns.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            enable();
        } else {
            disable(false);
        }
    }

    public void setPreviewBounds(Rect previewBounds) {
        mPreviewBounds = previewBounds;
    }

    /**
     * Takes effect on the next conversion; false forces grayscale.
     */
    public void setRenderScriptEnabled(boolean enabled) {
        mRenderScriptEnabled = enabled;
    }

    /**
     * Base onStart and onStop maintain the started flag, so overriding subclasses need to call
     * super to keep isStarted accurate.
     */
    public abstract static class QuadConsumer {

        private boolean mStarted;
        private PageCamFrameCallback mPageCamFrameCallback;

        // set only by PageCamFrameCallback
        private void setPageCamFrameCallback(PageCamFrameCallback frameCallback) {
            // Private to the enclosing class; non-null only while onNewImage or onNewQuad runs.
            mPageCamFrameCallback = frameCallback;
        }

        protected final boolean isCancelled() {
            // Outside a callback the reference is null, so this reports cancelled.
            return mPageCamFrameCallback == null || mPageCamFrameCallback.isCancelled();
        }

        protected final boolean isStarted() {
            return mStarted;
        }

        protected void onStart() {
            mStarted = true;
        }

        protected void onStop() {
            mStarted = false;
        }

        protected boolean printLog() {
            // Outside a callback this returns true.
            return mPageCamFrameCallback == null || mPageCamFrameCallback.mPrintLog;
        }

        /**
         * Receives the converted bytes from getImageData, not the raw frame.
         */
        protected void onNewImage(byte[] yuvImageData, int width, int height) {
            // ignore
        }

        protected abstract void onNewQuad(PageCamQuad quad, int autoCaptureFlags, AutoCaptureState state, boolean areaValid);
    }
}
