/*
 * Cuts a trace's line and curve commands where they cross a SegmentedPath and sorts the pieces
 * into two lists of traces by the side of the border they lie on. split resets the shared state,
 * replaces reflected curves with explicit ones, passes a leading run of commands through uncut,
 * and sends later lines and curves to splitCommand, which asks the clipper for crossing parameters
 * and cuts with subdivideCommand. appendCommand classifies each piece by whether the clipper
 * contains its chord midpoint and flushes the trace being built when that answer changes.
 * lastPoint, lastWidth and lastTime hold the end of the previous piece and must be updated before
 * each next cut, since subdivision starts from them.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an InkTrace at the points where it crosses the border of a
 * SegmentedPath.
 */
public class PathSplitter {
    /**
     * Supplies bounds, containment tests and intersection parameters.
     */
    SegmentedPath clipper;

    // Commands remaining to be processed.
    List<Segment> pending;

    // Current trace being appended to.
    InkTrace current;

    /**
     * Traces filed while wasInside is true; split adds them to the caller's outside list.
     */
    List<InkTrace> outsideSegments;
    List<InkTrace> insideSegments;

    /**
     * End point, width and timestamp of the last command passed to appendCommand, which form the
     * start of the next segment.
     */
    PUPointF lastPoint;
    float lastWidth;
    long lastTime;

    /**
     * Result of the last containment test; decides which list flushCurrent fills.
     */
    boolean wasInside = false;

    PathSplitter(SegmentedPath clipper) {
        this.clipper = clipper;
    }

    private void appendCommand(Segment command) {
        Segment cmd = command;

        // Moves are never added to a trace; they only set lastPoint for the next segment, so one
        // must precede the first line or curve.
        if (!cmd.isMove()) {
            // Only the chord midpoint is tested, so a piece counts as inside or outside as a
            // whole.
            boolean inside = clipper.contains(
                    (lastPoint.x + cmd.point1.x) * 0.5f,
                    (lastPoint.y + cmd.point1.y) * 0.5f);

            if (inside != wasInside) {
                // Start a new trace whenever the segment crosses the clip border.
                if (!current.isEraser()) {
                    flushCurrent();
                }
                wasInside = inside;
            }

            // When current.isEraser() holds, a move to lastPoint is written first so the trace
            // starts where the segment does.
            if (current.isEraser()) {
                Segment moveTo = Segment.createMove(lastPoint, lastWidth, lastTime);
                current.addSegment(moveTo);
            }

            current.addSegment(cmd);
        }

        lastPoint = cmd.point1;
        lastWidth = cmd.width;
        lastTime = cmd.timestamp;
    }

    private void flushCurrent() {
        // wasInside still describes the trace just finished, because appendCommand updates it only
        // after flushing.
        if (wasInside) {
            outsideSegments.add(current);
        } else {
            insideSegments.add(current);
        }
        current = new InkTrace(current.width, current.color);
    }

    // These 2 funcs check if the 3-point curve segment or the 2-point line
    // segment lies *completely* outside the clipping area. They return true
    // if not all points lie outside, but that does not promise there will be
    // intersection.
    private boolean isCurveVisible(PUPointF pt0, PUPointF pt1, PUPointF pt2) {
        // A quadratic lies within the triangle of its three points, so if all three are beyond one
        // side of the bounds the curve is too.
        RectF rect = clipper.bounds;
        float xmax = rect.right;
        float ymax = rect.bottom;

        // Disregard segments completely out of bound.

        if (pt0.x < rect.left &&
                pt1.x < rect.left && pt2.x < rect.left) {
            return false;
        }

        if (pt0.x > xmax &&
                pt1.x > xmax && pt2.x > xmax) {
            return false;
        }

        if (pt0.y < rect.top &&
                pt1.y < rect.top && pt2.y < rect.top) {
            return false;
        }

        if (pt0.y > ymax &&
                pt1.y > ymax && pt2.y > ymax) {
            return false;
        }

        return true;
    }

    private boolean isLineVisible(PUPointF pt0, PUPointF pt1) {
        final RectF rect = clipper.bounds;
        float xmax = rect.right;
        float ymax = rect.bottom;

        // Disregard segments completely out of bound.

        if (pt0.x < rect.left && pt1.x < rect.left) {
            return false;
        }

        if (pt0.x > xmax && pt1.x > xmax) {
            return false;
        }

        if (pt0.y < rect.top && pt1.y < rect.top) {
            return false;
        }

        if (pt0.y > ymax && pt1.y > ymax) {
            return false;
        }

        return true;
    }

    private Segment pollCommand() {
        Segment command;

        if (pending.isEmpty()) {
            command = null;
        } else {
            command = pending.remove(0);
        }
        return command;
    }

    private List<Segment> expandReflections(InkTrace trace) {
        List<Segment> commands = new ArrayList<>(trace.commands.size());

        // We defer reflecting control point till we reach it.
        PointF workCtrl = new PUPointF();
        PointF workPt = null;

        for (Segment cmd : trace.commands) {
            PointF pt0;

            switch (cmd.op) {
                case 1: // move
                case 2: // line
                    pt0 = cmd.point1;
                    commands.add(cmd);
                    break;

                case 3: // curve
                    pt0 = cmd.point1;
                    workCtrl = cmd.point2;
                    commands.add(cmd);
                    break;

                // Mirrors the latest control point, explicit or reflected, through the previous
                // end point: end (10,10) and control (6,8) give (14,12). Lines do not reset
                // workCtrl, so after a line the last curve's control is still mirrored.
                case 4: // curve with reflected control point
                    pt0 = cmd.point1;
                    PUPointF reflect = new PUPointF(
                            workPt.x * 2 - workCtrl.x,
                            workPt.y * 2 - workCtrl.y);
                    workCtrl = reflect;
                    commands.add(Segment.createCurve(
                            cmd.point1, reflect, cmd.width, cmd.timestamp));
                    break;

                default:
                    // Unknown commands are dropped and leave workPt unchanged.
                    continue;
            }

            workPt = pt0;
        }

        return commands;
    }

    private void splitCommand(Segment command) {
        Segment cmd = command;

        // While outside, a segment whose bounding test puts it wholly beyond the clip bounds is
        // taken whole, skipping the intersection search.
        if (!wasInside) {
            boolean dropIt = cmd.isCurve() ?
                    !isCurveVisible(lastPoint, cmd.point1, cmd.point2) :
                    !isLineVisible(lastPoint, cmd.point1);
            if (dropIt) {
                appendCommand(cmd);
                return;
            }
        }

        double[] result = new double[10];
        // Crossings are searched on the chord from lastPoint to the end point; n parameters come
        // back in result.
        int n = clipper.findIntersections(lastPoint, cmd.point1, result);

        if (n == 0) {
            appendCommand(cmd);
        } else {
            double t0 = 0;

            for (int i = 0; i < n; i++) {
                double t1 = result[i];

                // Rescale the remaining interval to [0,1].
                double factor1 = 1 / (1.0 - t0);
                // After a cut at t0 0.4 the rest spans [0.4, 1], so a crossing at 0.7 becomes (0.7
                // − 0.4) / 0.6 = 0.5.
                double t = factor1 * (t1 - t0);

                // w times dist estimates the cut's distance from the nearer end using the
                // Manhattan chord length; with dist 10 a cut at t 0.03 is 0.3 away and skipped. A
                // skipped crossing leaves t0 unchanged.
                double w = t < 0.5 ? t : 1 - t;
                double dist = Math.abs(lastPoint.x - cmd.point1.x) + Math.abs(
                        lastPoint.y - cmd.point1.y);

                if (w * dist < 0.5) {
                    continue;
                }

                Segment[] scrap = new Segment[2];

                subdivideCommand(cmd, t, scrap, true);

                Segment placed = scrap[0];
                Segment remaining = scrap[1];
                // Appending first moves lastPoint, lastWidth and lastTime to the cut point, which
                // the next subdivision and dist start from.
                appendCommand(placed);
                cmd = remaining;
                t0 = t1;
            }
            appendCommand(cmd);
        }
    }

    /**
     * Returns the index of the first command whose segment may lie within the
     * clipping area, or -1 if there is none.
     *
     * @param trace the trace to check
     * @return the command index, or -1
     */
    int findExitIndex(InkTrace trace) {
        // Track the last and previous command, so we can track entry/exit.
        PUPointF pt0 = null;

        // Workers for reflected control point and command.
        PointF workCtrl = new PUPointF();

        // Every command, unknown ones included, advances idx, so it matches positions in
        // trace.commands.
        int idx = 0;
        for (Segment cmd : trace.commands) {
            switch (cmd.op) {
                case 1: // move
                    pt0 = cmd.point1;
                    break;

                case 3: // curve
                    if (isCurveVisible(pt0, cmd.point1, cmd.point2)) {
                        // A visible segment at index 1, right after the opening move, reports 0 so
                        // the move is kept; a reflected curve returns its index unchanged.
                        return (idx != 1 ? idx : 0);
                    }

                    pt0 = cmd.point1;
                    workCtrl = cmd.point2;
                    break;

                case 2: // line
                    if (isLineVisible(pt0, cmd.point1)) {
                        return (idx != 1 ? idx : 0);
                    }
                    pt0 = cmd.point1;
                    break;

                case 4: // curve with reflected control point
                    PUPointF reflect = new PUPointF(
                            pt0.x * 2 - workCtrl.x,
                            pt0.y * 2 - workCtrl.y);

                    // Check if the curve may be visible.
                    if (isCurveVisible(pt0, cmd.point1, reflect)) {
                        return idx;
                    }
                    pt0 = cmd.point1;
                    workCtrl = reflect;
                    break;

                default:
                    break;
            }

            idx++;
        }

        return -1;
    }

    void subdivideCommand(Segment command, double t,
                          Segment[] result, boolean firstHalf) {
        // Width and time use the incoming t, before any remapping for curves.
        float w2 = lerpFloat(lastWidth, command.width, t);
        long stamp = lerpLong(lastTime, command.timestamp, t);

        Segment prev, next;

        if (command.isLine()) {
            // A line needs only the cut point; the second half keeps the original end, width and
            // time.
            PUPointF mid = lastPoint.interpolate(command.point1, t);

            prev = Segment.createLine(mid, w2, stamp);
            next = Segment.createLine(command.point1, command.width, command.timestamp);
        } else {
            // The incoming t is remapped piecewise linearly so the curve midpoint maps to 0.5:
            // ctrlCenter is the curve point at t 0.5 and boundary is its share of the path start,
            // midpoint, end. With b 3 and l 1, boundary is 0.75, so t 0.375 becomes 0.25 and t
            // 0.875 becomes 0.75.
            if (firstHalf) {
                PUPointF ctrlN = lastPoint.interpolate(command.point2, 0.5);
                PUPointF ctrlCenter;

                ctrlCenter = ctrlN.interpolate(command.point2.interpolate(command.point1, 0.5), 0.5);

                double b, l;
                b = lastPoint.distanceTo(ctrlCenter);
                l = ctrlCenter.distanceTo(command.point1);
                double boundary = b / (l + b);

                if (t > boundary) {
                    t = ((t - boundary) / (1.0 - boundary) + 1.0) * 0.5;
                } else {
                    t = t * 0.5 / boundary;
                }
            }
            // De Casteljau split at t: the first half ends at mid with control ctrlA, the second
            // runs from mid to the old end with control ctrlB.
            PUPointF ctrlA = lastPoint.interpolate(command.point2, t);
            PUPointF ctrlB = command.point2.interpolate(command.point1, t);
            PUPointF mid = ctrlA.interpolate(ctrlB, t);

            prev = Segment.createCurve(mid, ctrlA, w2, stamp);
            next = Segment.createCurve(command.point1, ctrlB, command.width, command.timestamp);
        }

        // result is filled only when it has room for both halves.
        if (result != null && result.length >= 2) {
            result[0] = prev;
            result[1] = next;
        }
    }

    // Appends the command without splitting it.

    private void appendCommandOnly(Segment command, boolean extend) {
        appendCommand(command);
    }

    // Splits the trace; the first unsplitCount commands are appended unchanged.

    List<InkTrace> split(InkTrace trace, int unsplitCount, List<InkTrace> outside) {
        // A trace whose isEraser() holds is not split: outside is cleared and an empty list
        // returned.
        if (trace.isEraser()) {
            if (outside != null) {
                outside.clear();
            }
            return new ArrayList<>();
        }

        current = new InkTrace(trace.width, trace.color);
        insideSegments = new ArrayList<>();
        outsideSegments = new ArrayList<>();

        // Reflected curves are made explicit first, so the loops below meet only moves, lines and
        // curves.
        pending = expandReflections(trace);

        lastPoint = null;
        lastWidth = 0;
        lastTime = 0;

        // The very first point decides where the trace starts.
        PUPointF firstPt = trace.commands.get(0).point1;
        wasInside = clipper.containsPoint(firstPt);

        Segment command;
        // Fast forward, i.e. without splitting.
        int idx = 0;

        // The post-increment runs the body unsplitCount times, e.g. 2 gives two commands, or fewer
        // if pending runs out; these still switch traces through appendCommand but are never cut.
        while (idx++ < unsplitCount) {
            command = pollCommand();
            if (command == null) break;
            appendCommand(command);
        }

        // Now split everything.
        while ((command = pollCommand()) != null) {
            if (command.isMove()) {
                appendCommandOnly(command, true);
            } else if (command.isLine() || command.isCurve()) {
                splitCommand(command);
            }
        }

        // Flush if there's anything pending.
        if (!current.isEraser()) {
            // The last trace is filed like any other, by the final value of wasInside.
            flushCurrent();
        }

        // No trace was filed while wasInside was true.
        if (outsideSegments.isEmpty()) {
            // Nothing was split off.
            return null;
        }

        if (outside != null) {
            // On this path outside is appended to, not cleared.
            outside.addAll(outsideSegments);
        }

        return insideSegments;
    }

    float lerpFloat(float a, float b, double t) {
        return (float) (a + (b - a) * t);
    }

    long lerpLong(long a, long b, double t) {
        // The time difference is scaled as a double and truncated toward zero.
        return a + (long) ((b - a) * t);
    }
}
