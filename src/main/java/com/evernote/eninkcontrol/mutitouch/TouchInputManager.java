/*
 * Converts Android MotionEvents into TouchTrack strokes keyed by pointer id, and sizes its
 * thresholds from the display density. Down events create and start a stroke, and move events feed
 * batched samples through MotionHistoryBuffer into each flagged active stroke. Up events finish a
 * stroke, while cancels and leftover strokes go to the dispatcher's eraser handler. The time of
 * the last up or cancel lets isTouchBusy report touch as busy for a short while afterwards.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageUpdater;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graphics.HardwareCompat;
import logging2.TagLogger;

public class TouchInputManager {
    final TouchDispatcher dispatcher;
    /**
     * Static and overwritten by every constructor. The gesture handler constructors read it, so a
     * TouchInputManager must exist first; the default here holds only until then.
     */
    static float pixelsPerMm = 10;
    static float minSpeed = 30;

    int slopPixels = 10;
    long strokeTimeout = 250;
    float mergeArea = 900;
    float tolerance = 30;

    Matrix rotation = new Matrix();

    @SuppressLint("UseSparseArrays")
    Map<Integer, TouchTrack> activeStrokes = new HashMap<Integer, TouchTrack>();
    TouchTrack[] slots = new TouchTrack[20];
    MotionHistoryBuffer pointers = new MotionHistoryBuffer();

    private boolean strokeInProgress = false;
    private long lastStrokeTime = 0;

    private long lastCancelTime = 0;
    private boolean suppressed = false;

    public TouchInputManager(TouchDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        Display disp = ((WindowManager)dispatcher.view.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        // xdpi is dots per inch and an inch is 25.4 mm. For example, 254 dpi gives 10 px per mm, a
        // slop of 30 px (30.5 truncated) and a minSpeed of 500.
        pixelsPerMm = metrics.xdpi / 25.4f;

        // Slop in pixels: 3 mm, rounded
        slopPixels = (int) (3 * pixelsPerMm + 0.5f);

        // 50 mm in pixels
        minSpeed = 50 * pixelsPerMm;

        // Squared distance of 30 mm
        mergeArea = 900 * pixelsPerMm * pixelsPerMm;

        // 20 mm in pixels
        tolerance = 20 * pixelsPerMm;

        setRotation(110);
    }

    //*************** STROKE MANAGEMENT SECTION **************************************

    private TouchTrack createStroke(int pointerId) {
        // Any stroke still registered under this pointer id is replaced, and the old one is handed
        // to the eraser unless it is already rejected.
        TouchTrack stroke = removeStroke(pointerId);
        // A rejected stroke is not handed over again
        if (stroke != null && !stroke.hasType(GestureHandler.GestureType.TypeRejected))
            endStroke(stroke);
        stroke = new TouchTrack(this);
        activeStrokes.put(pointerId, stroke);
        return stroke;
    }

    private void cancelAllStrokes() {
        Iterator<TouchTrack> iterator = activeStrokes.values().iterator();
        while (iterator.hasNext())
            endStroke(iterator.next());
        activeStrokes.clear();
    }

    private TouchTrack getStroke(int pointerId) {
        return activeStrokes.get(pointerId);
    }

    private TouchTrack removeStroke(int pointerId) {
        return activeStrokes.remove(pointerId);
    }

    public void endStroke (TouchTrack stroke) {
        if (stroke != null)
            stroke.acquire(dispatcher.eraser);
    }

    //*************** MOTION EVENT SECTION **************************************

    public void showRect(PURectF rect) {
        dispatcher.showRect(rect);
    }

    public boolean isTouchBusy(boolean hasPenOnSurface) {
        // If currently there is one or more strokes active, then this condition will
        // be taken as "touch is busy" regardless how recently those strokes started
        if (!activeStrokes.isEmpty())
            return true;

        // Without a pen on the surface, or after markSuppressed until the next up or cancel, an
        // idle touch layer is not busy.
        if (!hasPenOnSurface || suppressed)
            return false;

        // Within 400 ms after the last up or cancel, touch counts as busy
        if (SystemClock.uptimeMillis() - lastCancelTime < 400)
            return true;

        // For example, with the pen down, 250 ms after the last up the check above returns true,
        // while 500 ms after it the call ends here.
        return false;
    }

    public void markSuppressed(TouchTrack stroke) {
        // The stroke argument is not used. The flag stays set until the next up or cancel clears
        // it.
        suppressed = true;
    }

    public void dispatchCompleted(TouchTrack stroke) {
        dispatcher.onStrokeCompleted(stroke);
    }

    /**
     * Turns the motion event into stroke updates. activeStrokes keeps
     * track of strokes not yet completed.
     *
     * @param event the motion event
     * @return always true
     */
    boolean onTouchEvent(MotionEvent event) {
        // The action index names the changing pointer only for down and up actions. Move and
        // cancel handling below loops over all pointers instead.
        int actionCode = event.getActionMasked();
        int index = event.getActionIndex();
        int pointer = event.getPointerId(index);

        switch(actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Start a new stroke
                TouchTrack stroke = createStroke(pointer);
                if (stroke != null) {

                    // Stylus stroke
                    if (stroke.isStylus2()) {
                        strokeInProgress = true;
                        lastStrokeTime = stroke.lastTime;
                    }

                    int toolType = HardwareCompat.getToolType2(event, index);
                    Matrix matrix = new Matrix();
                    float actualx = event.getX(index), actualy = event.getY(index);
                    PageUpdater page = dispatcher.view.getViewedPageForPoint2(actualx, actualy, matrix);
                    // If no page lies under the point, the track stays in activeStrokes without
                    // being started.
                    if (page != null)
                        stroke.start(toolType, actualx, actualy, event.getEventTime(), page, matrix);
                    else
                        TagLogger.verbose(String.format("=========== onTouchEvent: getViewedPageForPoint returned null"));
                }
                else
                    TagLogger.verbose(String.format("=========== onTouchEvent: could not create ongoing stroke for id=%d", pointer));
                break;

            case MotionEvent.ACTION_MOVE:
                // moveStrokes runs after startRecording and again after each appendSamples call,
                // stopping once one of them returns true.
                boolean full = pointers.startRecording(event);
                moveStrokes(event, pointers, full);
                while (!full) {
                    full = pointers.appendSamples(event);
                    moveStrokes(event, pointers, full);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Both cancel and up stamp this time for the 400 ms window in isTouchBusy and
                // clear the suppressed flag.
                lastCancelTime = SystemClock.uptimeMillis();
                suppressed = false;

                TagLogger.verbose(String.format("=========== onTouchEvent: ACTION_CANCEL index=%d actionCode=%d pointer=%d pointerCount=%d", index, actionCode, pointer, event.getPointerCount()));
                // Every pointer in the event is ended, not just the one at the action index.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    stroke = removeStroke(event.getPointerId(i));
                    if (stroke != null)
                        endStroke(stroke);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                lastCancelTime = SystemClock.uptimeMillis();
                suppressed = false;

                stroke = removeStroke(event.getPointerId(index));
                if (stroke == null)
                    break;

                if (stroke.isStylus2())
                    lastStrokeTime = stroke.lastTime;

                stroke.finish(event.getX(index), event.getY(index), event.getEventTime());
                // Once the last pointer lifts, any strokes still in the map belong to pointers
                // that never sent an up, and they are handed to the eraser.
                if (actionCode == MotionEvent.ACTION_UP && !activeStrokes.isEmpty()) {
                    cancelAllStrokes();
                    TagLogger.verbose(String.format("=========== onTouchEvent: MotionEvent.ACTION_UP orphan strokes left "));
                }
                break;

            default:
                TagLogger.verbose(String.format("=========== onTouchEvent: ACTION:%d", actionCode));

        }

        // Returning true consumes the event, so Android keeps sending the rest of the gesture
        // here.
        return true;
    }

    boolean moveStrokes(MotionEvent event, MotionHistoryBuffer ping, boolean full) {
        boolean result = false;
        for (int i = 0; i < ping.pointerCount; i++) {
            int pointerId = ping.pointerIds[i];
            TouchTrack stroke = getStroke(pointerId);
            // Strokes for which hasAnyFlag is false get no more points.
            if (stroke == null || !stroke.hasAnyFlag())
                continue;
            // getRawX and getX without an index refer to the first pointer, so this difference is
            // the view's offset on screen, stored on every moved stroke.
            stroke.spareX = event.getRawX() - event.getX();
            stroke.spareY = event.getRawY() - event.getY();
            stroke.addPoints(ping.samples[i], ping.sampleTimes, ping.sampleCount);
            result = true;
        }
        // Any point delivered to a stroke ends a running zoom on the pan gesture.
        if (result)
            dispatcher.stopPanning();
        return result;
    }

    public void setRotation(float degrees) {
        rotation.reset();
        rotation.setRotate(degrees);
    }
}
