/*
 * Holds one touch position, optionally with the batched historical positions from a MotionEvent,
 * along with a primary flag.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TouchSample {

    private PointF currentPoint;
    private List<PointF> historyPoints = new ArrayList<PointF>();

    private boolean primary;

    public TouchSample(float x, float y, boolean p) {
        this.currentPoint = new PointF(x, y);
        this.primary = p;
    }

    public TouchSample(MotionEvent m, boolean p) {
        int histSize = m.getHistorySize();
        // History is copied in index order using the event's default pointer; the float
        // constructor leaves the history empty.
        for (int i = 0; i < histSize; i++) {
            historyPoints.add(new PointF(m.getHistoricalX(i), m.getHistoricalY(i)));
        }
        this.currentPoint = new PointF(m.getX(), m.getY());
        this.primary = p;
    }

    public PointF getCurrentPoint() {
        return currentPoint;
    }

    public List<PointF> getHistoryPoints() {
        // Returns the internal list itself, so callers' changes affect this sample.
        return historyPoints;
    }

    public boolean isPrimary() {
        return primary;
    }
}
