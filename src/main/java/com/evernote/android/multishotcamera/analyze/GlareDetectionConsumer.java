package com.evernote.android.multishotcamera.analyze;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.LocateFeatureFlag;
import com.evernote.android.pagecam.PageCamQuad;

import logging2.TagLogger;

/**
 * Tracks the last 12 frames and reports changes in glare and in low quad confidence.
 */
public class GlareDetectionConsumer extends PageCamFrameCallback.QuadConsumer {

    public interface StateChangeCallback {
        /**
         * @param found {@code true} if the new state is glare found, else {@code false}
         * @return {@code true} if the state change was handled by the callback
         */
        boolean flareStateChanged(boolean found);

        /**
         * @param found {@code true} if the new state is confidence below the threshold, else {@code false}
         * @return {@code true} if the state change was handled by the callback
         */
        boolean quadConfidenceChanged(boolean found);
    }

    private static final int MAX_FRAMES = 12;
    private static final int MIN_GLARE_FRAMES = 5; // at least 5/12
    private static final int MIN_QUAD_CONF = 3;
    /**
     * Glare is reported right away. Low confidence is reported only after 8 s from start.
     */
    private static final long DELAY_GLARE = 0;
    private static final long DELAY_CONTRAST = 8 * 1000;

    private final boolean[] mGlareFound;
    private final PageCamQuad[] mQuads;
    private boolean mReportedGlareFound;
    private boolean mReportedQuadFound;

    private final StateChangeCallback mStateChangeCallback;

    private long mStartTime;
    private int mQuadIndex;
    private int mGlareIndex;

    public GlareDetectionConsumer(StateChangeCallback callback) {
        mStateChangeCallback = callback;
        mStartTime = System.currentTimeMillis();
        mQuads = new PageCamQuad[MAX_FRAMES];
        mGlareFound = new boolean[MAX_FRAMES];
    }

    /**
     * @return {@code true} if a flare was detected in at least 5 of the last 12 frames
     */
    private boolean getGlareDetection() {
        boolean glare = false;
        int trues = 0;

        for (int i = 0; i < mGlareFound.length; i++) {
            if (mGlareFound[i]) {
                trues++;
            }
        }

        if (trues >= MIN_GLARE_FRAMES) {
            glare = true;
        }

        return glare;
    }

    /**
     * @return An average confidence for latest 12 frames MAX, where latest frames have a higher priority
     */
    private float getQuadConfidence() {
        // trust the last quad more
        float weight = 4;
        float sum = 0;
        int valid = 0;

        for (int i = 0; i < mQuads.length; ++i) {
            // i = 0 is the newest quad, and higher i steps back through older ones.
            final int quadIndex = (mQuadIndex + mQuads.length - i) % mQuads.length;

            if (mQuads[quadIndex] != null) {
                // The newest confidence counts 1 + 4 = 5 times, the oldest (i = 11) about 1.33
                // times. Dividing by the count, not the weights, leaves the result above the raw
                // values. One frame with confidence 1 scores 5, which clears the threshold of 3.
                float conf = mQuads[quadIndex].getConfLevel() * ((MAX_FRAMES - i) / (float) MAX_FRAMES * weight);
                float max = mQuads[quadIndex].getConfLevel() + conf;
                sum += max;
                valid++;
            }
        }

        // With no quads yet the result is 0, which counts as low confidence.
        return valid == 0 ? sum : sum / valid;
    }

    @Override
    protected void onNewQuad(PageCamQuad quad, int flags, AutoCaptureState autoCaptureState, boolean rectangular) {
        // The index advances before the write, so the first quad goes into slot 1.
        mQuadIndex = (mQuadIndex + 1) % mQuads.length;
        mQuads[mQuadIndex] = quad;

        final float confidence = getQuadConfidence();
        final boolean shouldReportQuadConf = confidence < MIN_QUAD_CONF;
        final long quadElapsed = System.currentTimeMillis() - mStartTime;

        // Reported only on change. The state is stored only if the callback handled it, so an
        // unhandled change is offered again on the next frame.
        if (quadElapsed > DELAY_CONTRAST && shouldReportQuadConf != mReportedQuadFound) {
            if (mStateChangeCallback.quadConfidenceChanged(shouldReportQuadConf)) {
                mReportedQuadFound = shouldReportQuadConf;
            }
        }

        // Once cancelled, only the confidence keeps updating and glare tracking stops.
        if (isCancelled()) {
            return;
        }

        if (printLog()) {
            TagLogger.debug("Running Confidence: %f Frame: %d", confidence, quad.getConfLevel());
            TagLogger.debug("flags is set to " + flags);
        }

        mGlareIndex = (mGlareIndex + 1) % mGlareFound.length;
        mGlareFound[mGlareIndex] = LocateFeatureFlag.isFlashSetLocateFeatures(flags);

        boolean shouldReportGlare = getGlareDetection();

        if (quadElapsed > DELAY_GLARE && shouldReportGlare != mReportedGlareFound) {
            if (mStateChangeCallback.flareStateChanged(shouldReportGlare)) {
                mReportedGlareFound = shouldReportGlare;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting resets the delay clock but keeps both frame windows.
        mStartTime = System.currentTimeMillis();
    }
}
