package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.pageview.PageViewController;

/**
 * Holds at most one handwriting stroke as a tap candidate. The candidate is dropped when it moves
 * too much, stops being handwriting, or another handler acquires a stroke.
 */
public class ClickGestureHandler extends GestureHandler {
    TouchTrack candidate;
    private TouchTrack lastStroke = null;
    private long lastStrokeTime = 0;
    private int tapSlop;
    private int clickRadius;

    public ClickGestureHandler(TouchDispatcher view) {
        super(view, GestureType.TypeClick);
        float ppm = TouchInputManager.pixelsPerMm;
        // Reads the static pixelsPerMm, so TouchInputManager must be constructed first. At 10
        // px/mm, tapSlop is 30 and clickRadius is 250 pixels.
        this.tapSlop = (int)(3 * ppm);
        this.clickRadius = (int)(25 * ppm);
    }

    @Override
    void handleEvent(TouchTrack stroke) {
        switch (stroke.state) {
            case EvolutionTypeStarted:
                onStrokeStarted(stroke);
                break;
            case EvolutionTypeCompleted:
                if (!stroke.hasType(type))
                    break;
                this.handleCompleted(stroke);
                break;
            case EvolutionTypePointsAdded:
                if (!stroke.hasType(type))
                    break;
                this.handlePointsAdded(stroke);
                break;
            case EvolutionTypeAcquired:
                // If someone else grabbed the stroke, then we must release our candidate
                if (stroke.acquiredBy != this) {
                    release();
                }
                break;
        }
    }

    private void handleCompleted(TouchTrack stroke) {
        if (candidate == null)
            return;

        // A completed stroke that is no longer handwriting ends the candidate if it is ours
        if (!stroke.hasType(GestureType.TypeHandwriting)) {
            if (stroke == candidate)
                release();
            return;
        }

        // Is the completed stroke our candidate?
        if (stroke == candidate && isCandidateSteady()) {

            PageViewController view = dispatcher.view;
            // The view gets the down point, not the up point. If it takes the tap, the stroke is
            // acquired by this handler. Otherwise any pending tap in zoomPan is cancelled.
            if (view.handleTapAt((int) stroke.downPointF.x, (int) stroke.downPointF.y, true)) {
                stroke.acquire(this);
                stroke.release();
            }
            else
                dispatcher.isZoomActive();

            release();
        }
        else
            release();
    }

    private boolean isCandidateSteady() {
        // Is the remaining strok steady (no big moves)?
        return (candidate != null && candidate.isSmallerThan(2));
    }

    private void handlePointsAdded(TouchTrack stroke) {
        // If stroke has moved too much, then the click candidate is canceled
        if (!isCandidateSteady())
            release();
    }

    /**
     * This is called when a new stroke has started. It can identify a one-shot click
     * candidate and will keep it until the candidate is acquired by someone
     * or is moved too much or is no longer a candidate
     *
     * @param stroke TouchTrack
     */
    void onStrokeStarted(TouchTrack stroke) {
        if (!stroke.hasType(GestureType.TypeHandwriting))
            return;

        // The one-second gap is measured from the previous stroke's lastTime, and only if that
        // stroke is still handwriting.
        if (lastStroke != null && lastStroke.hasType(GestureType.TypeHandwriting))
            lastStrokeTime = lastStroke.lastTime;

        lastStroke = stroke;

        // If the previous stroke ended less than a second ago, this is no click
        if (stroke.downTime - lastStrokeTime < 1000)
            return;

        // A second eligible stroke while a candidate is pending cancels both: the old candidate is
        // released and the new stroke is not claimed.
        if (candidate != null) {
            release();
            return;
        }

        // Claim the stroke as click candidate
        stroke.setTypeFlag(this, true);
        candidate = stroke;
    }

    void release() {
        if (candidate != null)
            candidate.setTypeFlag(this, false);
        candidate = null;
    }
}
