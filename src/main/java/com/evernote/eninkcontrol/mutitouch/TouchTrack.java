package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import com.evernote.eninkcontrol.pageview.StrokeBuilder;

// Accumulates the touch history of a single pointer.
public class TouchTrack {
    /**
     * Shared by all tracks. Each new track takes the current value as its id, so ids rise in
     * creation order.
     */
    private static int instanceCount = 0;
    public enum EvolutionState {
        EvolutionTypeUndefined, EvolutionTypeStarted, EvolutionTypePointsAdded, EvolutionTypeCompleted, EvolutionTypeAcquired
    }
    private final TouchInputManager dispatcher;

    public enum ToolType {
        ToolTypeUnknown,
        ToolTypeFinger,
        ToolTypeStylus,
        ToolTypeMouse;
        public static ToolType getToolTypeForMotionType(int eventType) {
            switch (eventType) {
                case MotionEvent.TOOL_TYPE_FINGER:
                    return ToolTypeFinger;
                case MotionEvent.TOOL_TYPE_STYLUS:
                    return ToolTypeStylus;
                case MotionEvent.TOOL_TYPE_MOUSE:
                    return ToolTypeMouse;
                case MotionEvent.TOOL_TYPE_UNKNOWN:
                default:
                    return ToolTypeUnknown;
            }
        }
        /** True if this is an actual pen stylus input.
         */
        public boolean isStylus() {
            return ToolTypeStylus == this;
        }
    };

    /**
     * The slop distance from the input manager sets the minimum size used by isSmallerThan and by
     * expandDirtyRect. The state stays undefined until start() runs.
     */
    public TouchTrack(TouchInputManager dispatcher2) {
        dispatcher = dispatcher2;
        minSize = dispatcher2.slopPixels;

        state = EvolutionState.EvolutionTypeUndefined;

    }

    public long lastTime;
    public long downTime;

    public int flags = 0;

    EvolutionState state = EvolutionState.EvolutionTypeStarted;
    ToolType toolType = ToolType.ToolTypeUnknown;
    /** First finger down position mapped to page
     */
    public float downPoint[] = {0, 0};
    public PUPointF downPointF = new PUPointF();
    /** Latest raw finger position (unmapped)
     */
    public PUPointF currentPoint = new PUPointF();

    public PURectF bounds = new PURectF();

    public PageUpdater listener;

    /** Latest position mapped to page coords.
     */
    public float currentPos[] = {0, 0};

    /** The screen location of the first pointer down.
     */
    public int[] startScreenLocation = {0, 0};

    /** The screen location of the latest point.
     */
    public int[] screenLocation = {0, 0};

    float spareX = 0;
    float spareY = 0;

    /**
     * Holds 50 x,y pairs, matching the 50 timestamps. addPoints copies count*2 floats into it, so
     * a batch larger than 50 points throws IndexOutOfBoundsException.
     */
    public float rawXY[] = new float[100];
    public float mappedXY[] = new float[100];
    public long[] timestamps = new long[50];
    public int pointCount = 0;

    PURectF dirtyRect = new PURectF();
    public boolean flushed = false;

    StrokeBuilder strokeBuilder = null;

    public PageRange page = null;

    int minSize = 10;

    boolean completed = false;

    Matrix toPageMatrix = new Matrix();
    Matrix fromPageMatrix = new Matrix();

    public int id = instanceCount++;

    /**
     * Straight-line distance from the raw down point to the latest raw point, not the length of
     * the path travelled. Down (0,0) and current (3,4) give 5.
     */
    public float getPointSize() {
        return (float) downPointF.distanceTo(currentPoint);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isSmallerThan(float fatness) {
        // Compares the diagonal of the raw bounds with minSize scaled by fatness. Bounds 6x8 give
        // a diagonal of 10; with minSize 10 and fatness 1.5 the limit is 15, so the track counts
        // as smaller.
        double size = Math.hypot(bounds.width(), bounds.height());
        return size < minSize*fatness;
    }

    /** @return true if this track went down within the stroke timeout after the other track's last point.
     */
    public boolean isRecentTo(TouchTrack lastTouch) {
        // Negative when this track went down before the other's last point, which still counts as
        // recent.
        return downTime - lastTouch.lastTime < dispatcher.strokeTimeout;
    }

    /** True if the tool of this track is a stylus.
     */
    public boolean isStylus2() {

        return toolType.isStylus();
    }

    /**
     * @return true iff all bits in the given mask are set in this gesture's flag.
     */
    public boolean hasFlag(int mask) {
        // A mask of 0 always matches.
        return (flags & mask) == mask;
    }

    public boolean hasType(GestureHandler.GestureType t) {
        return hasFlag(t._typevalue);
    }


    public boolean hasAnyFlag() {
        // False when no flag is set, or when only the rejected flag is set.
        return flags != 0 && flags != GestureHandler.GestureType.TypeRejected._typevalue;
    }

    /** The gesture handler that has acquired this track.
     */
    GestureHandler acquiredBy = null;

    /* Local scratch point.
     */
    float tmpPoint[] = {0,0};
    /* Local scratch vector.
     */
    float tmpSegment[] = {0, 0, 0, 0};

    public void release() {
        dispatcher.markSuppressed(this);
    }

    Stroke lastResult = null;

    /** Signal the listener of state changes.
     */
    private void notifyChanged () {
        dispatcher.dispatchCompleted(this);
    }

    /** Marks this track as acquired by the given gesture handler
     * and notifies the dispatcher.
     */
    public void acquire(GestureHandler author) {
        acquiredBy = author;

        // The state is set before notifying, so handlers see EvolutionTypeAcquired during the
        // dispatch.
        state = EvolutionState.EvolutionTypeAcquired;
        notifyChanged();
    }

    public void addPoints(float[] pointCoordinates, long[] timeStamps, int count) {
        // An empty batch changes nothing and sends no notification.
        if (count <= 0)
            return;
        // Each batch replaces the previous one. pointCount and the buffers describe only the
        // latest batch.
        System.arraycopy(pointCoordinates, 0, rawXY, 0, count*2);
        toPageMatrix.mapPoints(mappedXY, 0, rawXY, 0, count);

        System.arraycopy(timeStamps, 0, timestamps, 0, count);

        pointCount = count;

        /* Use last point for current position.
         */
        currentPoint.x = rawXY[count*2-2];
        currentPoint.y = rawXY[count*2-1];
        // Only the last point of the batch is added to the bounds.
        bounds.unionPoint(currentPoint);
        currentPos[0] = mappedXY[count*2-2];
        currentPos[1] = mappedXY[count*2-1];

        ((View) dispatcher.dispatcher.view.inkView).getLocationOnScreen(screenLocation);
        // The view origin plus the raw point. The compound int assignment truncates, so origin
        // (100,200) and point (12.7,5.2) give (112,205).
        screenLocation[0] += currentPoint.x;
        screenLocation[1] += currentPoint.y;

        lastTime = timestamps[count-1];

        state = EvolutionState.EvolutionTypePointsAdded;

        /* Add the points to the stroke builder
         */
        if (strokeBuilder != null) {
            /* Do not blindly assume handwriting
             */
            if (hasType(GestureHandler.GestureType.TypeHandwriting)) {
                for (int i = 0; i < count; i++) {
                    strokeBuilder.addSample(mappedXY[i * 2], mappedXY[i * 2 + 1], timestamps[i]);
                    dirtyRect.union(rawXY[i*2], rawXY[i*2+1]);
                }
                expandDirtyRect();
            }
        }

        /* Normal path is to fire a direct event when the track is updated.
         * It MAY be acquired during the dispatch as a result of processing
         * this event, so do not assume anything after the notify call.
         */
        notifyChanged();
    }

    public void finish(float xPos, float yPos, long timeStamp) {
        currentPoint.x = xPos;
        currentPoint.y = yPos;
        currentPos[0] = xPos;
        currentPos[1] = yPos;
        bounds.unionPoint(currentPoint);
        // currentPos holds the raw point until this in-place mapping turns it into page
        // coordinates.
        toPageMatrix.mapPoints(currentPos);
        lastTime = timeStamp;
        completed = true;
        state = EvolutionState.EvolutionTypeCompleted;

        /* The track may be given its own stroke to manage
         * during direct writing.  Do not close it here.
         */
        if (hasType(GestureHandler.GestureType.TypeHandwriting)) {
            // With no builder (for example after cancel), a new one is seeded only with the down
            // point and this final point. Unlike start(), its third argument is always false.
            if (strokeBuilder == null) {
                float dotWidth = dispatcher.dispatcher.view.getToolSize(page);
                strokeBuilder = new StrokeBuilder(page, dotWidth, false, dispatcher.dispatcher.view.getScaleFactor());
                strokeBuilder.addSampleForced(downPoint[0], downPoint[1], downTime);
                // The 0.1 size keeps the rect from being unset, so the first union grows it.
                dirtyRect.set(downPointF.x, downPointF.y, downPointF.x + 0.1f, downPointF.y + 0.1f);
            }
            /* Add the final point to the stroke.
             */
            strokeBuilder.beginStroke(currentPos[0], currentPos[1] + 0.01f, lastTime);
            if (dirtyRect.isUnset())
                dirtyRect.set(xPos, yPos, xPos, yPos);
            else
                dirtyRect.union(xPos, yPos);
            expandDirtyRect();
        }
        /* Normal path is to fire a direct event when the track is updated.
         * It MAY be acquired during the dispatch as a result of processing
         * this event, so do not assume anything after the notify call.
         */
        notifyChanged();
    }

    /** Update the updateMask in the given rect with the current stroke for this touchpoint.
     *
     * @param updateMask a step-relative updateMask to update with the touchpoint
     * @param area a step-relative clip rect
     * @param dirty the bounds of the dirty area.
     */
    public void draw(Path updateMask, PURectF area, PURectF dirty) {
        drawTo(updateMask, area, dirty, null);
    }

    /** Draw this track to the given mask.
     * @param updateMask a step-relative updateMask to update with the touchpoint
     * @param area a step-relative clip rect or null
     * @param dirty the bounds of the dirty area
     * @param x segment information (optional)
     */
    public void drawTo(Path updateMask, PURectF area, PURectF dirty, StrokeBuilder.StrokeSegment x) {
        // Cleared first, so callers get an empty rect when nothing is drawn.
        if (dirty != null)
            dirty.setEmpty();

        if (strokeBuilder != null) {
            if (area != null) {
                // An empty area skips the intersection test and draws the whole stroke. A
                // non-empty area that the stroke misses draws nothing.
                if (!area.isEmpty() && !strokeBuilder.intersects(area)) {
                    return;
                }
                strokeBuilder.buildPath(updateMask, true, dirty, x);

            } else {
                strokeBuilder.buildPath(updateMask, false, dirty, x);
            }
        }
    }

    /**
     * Returns null once the stroke has been cancelled.
     */
    public Stroke buildResult() {
        if (strokeBuilder != null) {
            strokeBuilder.close();
            return strokeBuilder.toModel();
        }
        return null;
    }

    /**
     * Returns 0 when the point lies inside or on the bounds. Bounds (0,0,10,10) and point (13,14)
     * give dX 3, dY 4, and a result of 5.
     */
    public float distanceToRect(float x, float y) {
        float dX = 0;
        float dY = 0;
        if (x < bounds.left) {
            dX = bounds.left - x;
        } else if (x > bounds.right) {
            dX = x - bounds.right;
        }

        /* Vertical distance from the point to the bounds, 0 if inside.
        */
        if (y < bounds.top) {
            dY = bounds.top - y;
        } else if (y > bounds.bottom) {
            dY = y - bounds.bottom;
        }

        /* If either dX, dY is non-zero, return the hypotenuse distance.
         */
        return (float)Math.hypot(dX, dY);
    }

    public float distanceToRect(PUPointF p) {
        return distanceToRect(p.x, p.y);
    }



    /** Find change in X between the last point of this track and the first point of other,
     * after rotation.
     *
     * @param other the other track
     * @param delta receives the rotated delta, may be null
     */
    public float deltaXTo(TouchTrack other, PUPointF delta) {
        return mapDeltaX(currentPoint.x, currentPoint.y, other.downPointF.x, other.downPointF.y, delta);
    }


    /** Rotates the segment from (x1, y1) to (x2, y2) and returns its X delta.
     */
    public float mapDeltaX(float x1, float y1, float x2, float y2, PUPointF delta) {
        // Both endpoints are rotated by the input manager's rotation before subtracting, so the
        // delta is in the rotated frame.
        tmpSegment[0] = x1;
        tmpSegment[1] = y1;
        tmpSegment[2] = x2;
        tmpSegment[3] = y2;
        dispatcher.rotation.mapPoints(tmpSegment);
        if (delta != null) {
            delta.x = tmpSegment[2] - tmpSegment[0];
            delta.y = tmpSegment[3] - tmpSegment[1];
        }
        return tmpSegment[2] - tmpSegment[0];

    }

    public void cancel() {
        if (strokeBuilder != null) {
                /* Cancel the stroke; mark the area for update.
                 */
            StrokeBuilder builder = strokeBuilder;
            // The builder is detached before closing, so later draw and deliver calls see no
            // stroke.
            strokeBuilder = null;
            if (builder == null)
                return;

            builder.close();
            PURectF dirty = builder.getBounds(false);
            if (dirty != null) {
                // Grown by the half stroke width so the whole drawn thickness is redrawn.
                dirty.inset(-builder.halfWidth, -builder.halfWidth);
                listener.addDirtyRect(dirty);
                /* Clear the feedback line too
                 */
                dispatcher.showRect(null);
            }
        }
    }

    public void deliver() {
        // The result is kept in lastResult even when there is no stroke, which replaces it with
        // null.
        lastResult = buildResult();
        if (lastResult != null) {
            listener.handleEvent(lastResult, page);
        }

    }

    /** Shows the dirty rect once it has grown past the minimum size,
     * then restarts it at the last point.
     */
    private void expandDirtyRect() {
        // Once flushed, or when completed, every update is shown. Before that, the rect must reach
        // minSize in width plus height: with minSize 10, a 4x5 rect waits and a 4x6 rect is shown.
        // Callers guarantee strokeBuilder is non-null here.
        if (flushed || state == EvolutionState.EvolutionTypeCompleted || dirtyRect.width() + dirtyRect.height() >= minSize) {
            if (dirtyRect.isUnset() && state != EvolutionState.EvolutionTypeCompleted)
                return;
            flushed = true;

            // The half width is in page units and is mapped back to view units, because dirtyRect
            // is in raw coordinates.
            float halfWidth = fromPageMatrix.mapRadius(strokeBuilder.halfWidth);
            dirtyRect.inset(-halfWidth, -halfWidth);
            dispatcher.showRect(dirtyRect);

            /* Restart the dirty rect at the last point.
             */
            if (strokeBuilder.getLastPoint(tmpPoint)) {
                // The last stroke sample is in page coordinates and is mapped back into view
                // coordinates.
                fromPageMatrix.mapPoints(tmpPoint);
                dirtyRect.set(tmpPoint[0], tmpPoint[1], tmpPoint[0] + 0.01f, tmpPoint[1] + 0.01f);
            } else
                dirtyRect.set(currentPoint.x, currentPoint.y, currentPoint.x + 0.01f, currentPoint.y + 0.01f);
        }
    }

    public void setFlag(int _typevalue, boolean b) {
        if (b)
            flags |= _typevalue;
        else
            flags &= ~_typevalue;
    }

    /**
     * @param handler the gesture handler whose type flag is changed
     * @param handlesDrawing true to set the flag, false to clear it
     */
    public void setTypeFlag(GestureHandler handler, boolean handlesDrawing) {
        setFlag(handler.type._typevalue, handlesDrawing);
    }


    /** Starts this track at the given position and begins its stroke.
     *
     * @param xPos
     * @param yPos
     * @param timeStamp
     */
    public void start(int toolType, float xPos, float yPos, long timeStamp, PageUpdater pageUpdater, Matrix map2page) {

        // fromPageMatrix must be inverted before any mapping back from the page is needed.
        toPageMatrix.set(map2page);
        toPageMatrix.invert(fromPageMatrix);

        this.toolType = ToolType.getToolTypeForMotionType(toolType);
        downPointF.set(xPos, yPos);
        currentPoint.set(xPos, yPos);

        bounds.set(xPos, yPos, xPos, yPos);
        downPoint[0] = xPos;
        downPoint[1] = yPos;
        currentPos[0] = xPos;
        currentPos[1] = yPos;
        // downPoint is mapped to the page, while downPointF keeps the raw down position.
        toPageMatrix.mapPoints(downPoint);
        downTime = timeStamp;
        lastTime = timeStamp;
        state = EvolutionState.EvolutionTypeStarted;
        listener = pageUpdater;

        page = dispatcher.dispatcher.view.getPenSettings();

        /* Save the screen location of the down point.
         */
        ((View) dispatcher.dispatcher.view.inkView).getLocationOnScreen(startScreenLocation);
        startScreenLocation[0] += currentPoint.x;
        startScreenLocation[1] += currentPoint.y;

        /* Begin a stroke at the down point.
         */
        float dotWidth = dispatcher.dispatcher.view.getToolSize(page);
        // The stroke starts at the down point right away. The third argument is true only in
        // finger mode for a non-stylus tool.
        strokeBuilder = new StrokeBuilder(page, dotWidth, dispatcher.dispatcher.view.config.smoothing && !isStylus2(), dispatcher.dispatcher.view.getScaleFactor());
        strokeBuilder.addSampleForced(downPoint[0], downPoint[1], downTime);
        dirtyRect.set(downPointF.x, downPointF.y, downPointF.x + 0.1f, downPointF.y + 0.1f);

        /* Announce that this track has started.
         */
        notifyChanged();
    }

}
