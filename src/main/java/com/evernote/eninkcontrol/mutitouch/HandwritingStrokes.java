package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

import java.util.ArrayList;

/**
 * Pending handwriting strokes are kept in the order they were added, and flushing walks them from
 * the front.
 */
public class HandwritingStrokes extends GestureHandler {
    ArrayList<TouchTrack> strokes = new ArrayList<TouchTrack>();
    PUPointF scratch = new PUPointF();

    private float neighborRadius = 20;
    private float joinDistance = 35;
    private float minStrokeSize = 10;

    public HandwritingStrokes(TouchDispatcher parent) {
        super(parent, GestureType.TypeHandwriting);
        float ppm = TouchInputManager.pixelsPerMm;
        // Replaces the pixel defaults with millimetre sizes. At 10 px/mm, neighborRadius and
        // minStrokeSize are 100 and joinDistance is 400.
        this.neighborRadius = 10 * ppm;
        this.minStrokeSize = 10 * ppm;
        this.joinDistance = 40 * ppm;
    }

    @Override
    void handleEvent(TouchTrack stroke) {
        switch (stroke.state) {
            case EvolutionTypeStarted:
                handleStarted(stroke);
                break;
            case EvolutionTypeAcquired:
                if (!stroke.hasType(type) || stroke.acquiredBy == this)
                    break;

                // If another handler has acquired the stroke, then we discard it
                // and flush the strokes that ended before it started
                discardStroke(stroke);
                // Completed strokes that ended at or before the acquired stroke went down are
                // delivered, and every flushed stroke is canceled.
                flushBefore(stroke.downTime);
                break;
            case EvolutionTypeCompleted:
                break;
            case EvolutionTypePointsAdded:
                break;
        }
    }

    private TouchTrack last() {
        return (strokes.size() > 0) ? strokes.get(strokes.size()-1) : null;
    }

    /**
     * Decides whether a newly started stroke is kept as handwriting and
     * whether the previous stroke is dropped.
     *
     * @param stroke the stroke that has just started
     */
    private void handleStarted(TouchTrack stroke) {
        // If a new stylus2 stroke starts, we always keep that stroke,
        // and remove a recent previous stroke that is not stylus2.
        TouchTrack previous = last();
        // A stylus2 stroke is added here and returns, so it skips the recency checks below.
        if (stroke.isStylus2()) {
            addStroke(stroke);
            if (previous != null &&
                    !previous.isStylus2() &&
                    stroke.lastTime - previous.lastTime < 2000) {
                removeWithNeighbors(previous);
            }
            return;
        }
        // If the previous stroke is a recent stylus2 stroke, ignore this one
        else if (previous != null &&
                previous.isStylus2() &&
                stroke.lastTime - previous.lastTime < 2000) {
            return;
        }

        // If no previous strokes or if too long ago to be relevant
        if (previous != null && stroke.isRecentTo(previous)) {
            // Lets establish what kind of relative motion the new stroke makes.
            // The scratch vector will recieve the delta from the perspective of the previous stroke.
            float yLE = previous.deltaXTo(stroke, scratch);
            if (previous.isCompleted()) {
                float distance = previous.distanceToRect(stroke.downPointF);
                // A completed previous stroke is replaced only by a far, fast, mostly horizontal
                // start. For example, a delta of x 100 and y 40 is horizontal enough, but y 60 is
                // not. A leftward move (yLE <= 0) drops the new stroke.
                if (distance > joinDistance / 2 &&
                        Math.abs(yLE) > TouchInputManager.minSpeed &&
                        Math.abs(scratch.y) * 2 < Math.abs(scratch.x)) {
                    if (yLE > 0) {
                        addStroke(stroke);
                        removeWithNeighbors(previous);
                    }
                } else {
                    addStroke(stroke);
                }
                return;
            }
            else if (yLE > 0)  // If we incremented from previous stroke
                addStroke(stroke);
            else
                return;

            // If new stroke is too far from old (detached, a new separate stroke),
            // then clear the old pending stroke and add the new
            float distance = previous.distanceToRect(stroke.downPointF);
            // joinDistance is in pixels, 400 at 10 px/mm.
            if (distance > joinDistance) {
                removeWithNeighbors(previous);
            } else {
                // Otherwise, the old stroke is extended,
                // so the old stroke does not count
                discardStroke(previous);
            }
        }
        else {
            addStroke(stroke);
        }
    }

    void flushBefore(long timeUpTo) {
        // Zero or a negative time flushes every pending stroke.
        if (timeUpTo <=0 )
            timeUpTo = Long.MAX_VALUE;

        while (strokes.size() > 0) {
            TouchTrack stroke = strokes.get(0);
            // Stops at the first stroke that ended later. Strokes after it stay even if they ended
            // earlier.
            if (stroke.lastTime > timeUpTo)
                break;
            strokes.remove(stroke);
            if (stroke.isCompleted())
                stroke.deliver();
            stroke.cancel();
        }
    }

    void addStroke(TouchTrack stroke) {
        strokes.add(stroke);
        stroke.setFlag(type._typevalue, true);
    }

    void discardStroke(TouchTrack stroke) {
        stroke.setFlag(type._typevalue, false);
        stroke.cancel();
    }

    void removeWithNeighbors(TouchTrack stroke) {
        // Searches from the end, so only the last occurrence is removed. Nearby small strokes are
        // then removed walking backward, each measured against the one removed before it.
        for (int i = strokes.size(); --i >=0;) {
            if (strokes.get(i) != stroke)
                continue;

            strokes.remove(i);
            stroke.setFlag(type._typevalue, false);
            stroke.cancel();

            // Also remove small strokes lying close to the removed one
            while (--i >=0) {
                TouchTrack neighbor = strokes.get(i);
                if (neighbor.isStylus2())
                    break;

                double dist = neighbor.distanceToRect(stroke.downPointF.x, stroke.downPointF.y);
                // "Small" means the bounds diagonal is below minStrokeSize. For example, 60×80
                // bounds give 100, which is not below 100 at 10 px/mm.
                if (dist <= neighborRadius && Math.hypot(neighbor.bounds.width(), neighbor.bounds.height()) < minStrokeSize) {
                    strokes.remove(i);
                    neighbor.setFlag(type._typevalue, false);
                    neighbor.cancel();
                    stroke = neighbor;
                }
                else {
                    break;
                }
            }
            break;
        }
    }
}
