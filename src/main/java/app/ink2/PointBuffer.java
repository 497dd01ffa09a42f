/*
 * Collects stroke points as flat int quadruples in pointData, which grows as needed, and tracks
 * overall stroke bounds and pen-up events. With palm rejection on, each sub-stroke between pen-ups
 * is compared with the union of earlier sub-strokes. One that mostly overlaps them and passes
 * isPalmShape sets gestureDetected and turns palm rejection off. hasGesture reports that flag.
 */
package app.ink2;

import android.graphics.Rect;
import android.os.SystemClock;

public class PointBuffer {
    boolean gestureDetected;
    /**
     * Offset in pointData where the current sub-stroke starts, or -1 when none is open.
     */
    private int lastIndex;
    public long lastDownTime;
    public int pointCount;
    public int[] pointData;
    boolean penLifted;
    /**
     * Union of the bounds of earlier sub-strokes; recentBounds holds the current sub-stroke.
     */
    private Rect prevBounds;
    public int eventCount;
    private Rect recentBounds;
    boolean palmRejection;
    public Rect strokeBounds;

    PointBuffer(boolean palmRejection) {
        this.pointCount = 0;
        this.penLifted = false;
        this.eventCount = 0;
        this.lastDownTime = 0;
        this.gestureDetected = false;
        this.strokeBounds = new Rect();
        this.recentBounds = new Rect();
        this.prevBounds = new Rect();
        this.lastIndex = -1;
        this.pointData = new int[1024];
        this.pointCount = 0;
        this.palmRejection = palmRejection;
        this.strokeBounds.setEmpty();
    }

    // Checks whether the points between start and end (four ints per point) form a wide,
    // wiggly closed shape, using the path length and the enclosed (shoelace) area.
    private boolean isPalmShape(int start, int end) {
        int[] data = this.pointData;
        if (data[start] == Integer.MIN_VALUE) {
            return false;
        }
        int maxX = data[start];
        int yIndex = start + 1;
        int maxY = data[yIndex];
        int prevX = data[start];
        int prevY = data[yIndex];
        int index = start + 4;
        long doubledArea = 0;
        int pathX = 0;
        int pathY = 0;
        int minY = maxY;
        int minX = maxX;
        while (index < end) {
            int x = this.pointData[index];
            int y = this.pointData[index + 1];
            if (x == Integer.MIN_VALUE) {
                return false;
            }
            // Shoelace sum of the open path; the closing edge back to the first point is added
            // after the loop.
            doubledArea -= ((long) y + prevY) * (x - prevX);
            pathX += Math.abs(prevX - x);
            pathY += Math.abs(prevY - y);
            if (x < minX) {
                minX = x;
            } else if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            } else if (y > maxY) {
                maxY = y;
            }
            index += 4;
            prevY = y;
            prevX = x;
        }
        int width = maxX - minX;
        int height = maxY - minY;
        // Shapes narrower or shorter than 5 never count.
        if (width >= 5 && height >= 5) {
            // Worked example with the square (0,0),(10,0),(10,10),(0,10): the closed sum is 200,
            // giving an area of 100. pathX is 20 and pathY is 10. The height test 90 < 50 fails,
            // so the result is false. The path must travel more than 1.8 times the width and the
            // height, and the area must exceed a third of the bounding box.
            long closedArea = doubledArea + ((long) prevY + this.pointData[yIndex]) * (prevX - this.pointData[start]);
            long area = closedArea > 0 ? closedArea / 2 : -closedArea / 2;
            return width * 9 < pathX * 5 && height * 9 < pathY * 5 && width * height < area * 3L;
        }
        return false;
    }

    /**
     * Copies the first min(capacity, pointCount) points, so a smaller capacity truncates
     * pointCount.
     */
    private int growBuffer(int capacity, boolean preserve) {
        int[] newData = new int[capacity * 4];
        int count = Math.min(capacity, this.pointCount);
        int length = count * 4;
        for (int index = 0; index < length; index++) {
            newData[index] = this.pointData[index];
        }
        this.pointCount = count;
        this.pointData = newData;
        return count;
    }

    // Each point takes four ints; an x of Integer.MIN_VALUE marks a pen-up.
    public int addPoints(int[] points, int count) {
        if ((this.pointCount + count) * 4 > this.pointData.length) {
            // Leaves room for 1024 more points beyond the incoming batch.
            growBuffer(this.pointCount + count + 1024, true);
        }
        int length = count * 4;
        int writeIndex = this.pointCount * 4;
        int readIndex = 0;
        while (readIndex < length) {
            // Only the first int of each quadruple is inspected, but all four are copied below.
            if (readIndex % 4 == 0) {
                if (points[readIndex] == Integer.MIN_VALUE) {
                    this.eventCount++;
                    this.penLifted = true;
                    if (this.palmRejection) {
                        boolean palm = false;
                        if (this.lastIndex > 0 && !this.recentBounds.isEmpty() && !this.prevBounds.isEmpty()) {
                            Rect rect = new Rect();
                            // The overlap must cover at least two thirds of prevBounds. For a
                            // 30×30 prevBounds, the intersection must reach 600.
                            if (rect.setIntersect(this.prevBounds, this.recentBounds) && rect.width() * 3 * rect.height() >= this.prevBounds.width() * 2 * this.prevBounds.height()) {
                                palm = isPalmShape(this.lastIndex, writeIndex);
                            }
                        }
                        if (palm) {
                            this.palmRejection = false;
                            this.gestureDetected = true;
                        } else {
                            // Not a palm: the finished sub-stroke is folded into prevBounds and
                            // closed.
                            if (this.prevBounds.isEmpty()) {
                                this.prevBounds.set(this.recentBounds);
                            } else if (!this.recentBounds.isEmpty()) {
                                this.prevBounds.union(this.recentBounds);
                            }
                            this.recentBounds.setEmpty();
                            this.lastIndex = -1;
                        }
                    }
                } else {
                    if (this.palmRejection) {
                        if (this.lastIndex < 0) {
                            this.lastIndex = writeIndex;
                            this.recentBounds.set(points[readIndex], points[readIndex + 1], points[readIndex], points[readIndex + 1]);
                        } else {
                            this.recentBounds.union(points[readIndex], points[readIndex + 1]);
                        }
                    }
                    this.penLifted = false;
                    // Write offset zero means this is the first point stored, so it records the
                    // down time and seeds strokeBounds.
                    if (writeIndex == 0) {
                        this.lastDownTime = SystemClock.uptimeMillis();
                        Rect bounds = this.strokeBounds;
                        int x = points[readIndex];
                        int y = points[readIndex + 1];
                        bounds.set(x, y, points[readIndex], y);
                    } else {
                        this.strokeBounds.union(points[readIndex], points[readIndex + 1]);
                    }
                }
            }
            int[] data = this.pointData;
            data[writeIndex] = points[readIndex];
            writeIndex++;
            readIndex++;
        }
        this.pointCount += count;
        // The sign tells whether the batch ended with a pen-up (positive) or not (negative). The
        // value is 0 until the first pen-up.
        return this.penLifted ? this.eventCount : -this.eventCount;
    }

    public boolean hasGesture() {
        return this.gestureDetected;
    }
}
