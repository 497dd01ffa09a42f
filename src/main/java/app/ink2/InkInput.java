/*
 * Turns touch samples into fixed-point ink points and delivers them to an InkListener from a
 * background thread. handleTouch scales coordinates by 32 and pressure by 265, estimates velocity
 * and can smooth through a PointPredictor. It batches 4-int records (x, y, pressure, velocity) in
 * pointData, then pushes them into a shared StrokeBuffer. InputThread drains that buffer: drawDot
 * for a stroke's first point, drawSegment for later ones, commitPending at the end-of-stroke
 * record. init must run before attach, and begin/waitForBuffer reset the buffer so the thread
 * meets a marker and then wakes any waiter on lock.
 */
package app.ink2;

import app.graphics.BooleanState;
import logging2.TagLogger;

public class InkInput extends InputTool {
    private static boolean debugLog = false;
    StrokeBuffer strokeBuffer;
    InputThread thread;
    /**
     * -100 places the initial previous position far from any real touch, so the first move is not
     * dropped as too short.
     */
    float lastX = -100.0f;
    float lastY = -100.0f;
    int lastTime = 0;
    double lastVelocity = 0.0d;
    /**
     * Holds up to 200 points of 4 ints each; pointCount counts ints, not points.
     */
    int[] pointData = new int[800];
    int pointCount = 0;
    public boolean usePrediction = false;
    PointPredictor predictor = new PointPredictor();
    /**
     * Monitor that waitForBuffer waits on and that the input thread notifies once it consumes a
     * reset marker.
     */
    final Object lock = new Object();

    class InputThread extends Thread {
        Object lock = new Object();

        public InputThread() {
        }

        @Override
        public void run() {
            // 400 ints hold the 100 records requested per take.
            int[] points = new int[400];
            BooleanState dirty = new BooleanState(false);
            boolean strokeStart = true;
            try {
                while (true) {
                    // A non-blocking take comes first. Only when it returns nothing may the thread
                    // yield, using dirty from the previous take, before blocking until points or a
                    // reset arrive.
                    int count = InkInput.this.takePoints(points, 100, false, dirty);
                    if (count <= 0) {
                        if (dirty.getEnabled() && InkInput.this.listener.isStrokeInProgress()) {
                            Thread.yield();
                        }
                        count = InkInput.this.takePoints(points, 100, true, dirty);
                    }
                    if (count > 0) {
                        int prevX = -1;
                        int prevY = -1;
                        for (int i = 0; i < count * 4; i += 4) {
                            // Marker written by StrokeBuffer.reset: stroke state restarts and any
                            // thread blocked in waitForBuffer is released.
                            if (InputTool.isMarkerEvent(points[i], points[i + 1])) {
                                onStrokeEnd();
                                InkInput.super.begin();
                                synchronized (InkInput.this.lock) {
                                    InkInput.this.lock.notify();
                                }
                            } else {
                                // An x of Integer.MIN_VALUE is the end-of-stroke record that
                                // handleTouch appends for moveType 2.
                                if (points[i] != Integer.MIN_VALUE) {
                                    // coordinates are stored at 32 units per pixel
                                    if (strokeStart) {
                                        // A false return from drawDot or drawSegment resets the
                                        // buffer through begin().
                                        if (!InkInput.this.listener.drawDot(points[i] / 32, points[i + 1] / 32, points[i + 2])) {
                                            InkInput.this.begin();
                                        }
                                    } else if ((prevX != points[i] || prevY != points[i + 1])
                                            && !InkInput.this.listener.drawSegment(points[i] / 32, points[i + 1] / 32, points[i + 2], points[i + 3])) {
                                        InkInput.this.begin();
                                    }
                                    // prevX/prevY keep raw 32x units, so a record at the same
                                    // position as the previous one is not sent as a segment.
                                    // Clearing strokeStart makes the next record a segment.
                                    prevX = points[i];
                                    prevY = points[i + 1];
                                    strokeStart = false;
                                    continue;
                                }
                                // A false commit ends the tool; either way strokeStart turns true
                                // below, so the next record starts a new stroke.
                                if (!InkInput.this.listener.commitPending()) {
                                    InkInput.this.end();
                                }
                            }
                            strokeStart = true;
                        }
                        if (dirty.getEnabled() && InkInput.this.listener.isStrokeInProgress()) {
                            Thread.yield();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Interruption from release() or attach() ends the thread.
                return;
            }
        }

        public void onStrokeEnd() {
        }
    }

    protected InkInput() {
    }

    @Override // app.ink2.InputTool
    public void handleTouch(float x, float y, float pressure, int eventTime, int moveType) {
        int ppAddPoint;
        // moveType 1 starts a stroke and 2 appends an end-of-stroke record. 3 and 4 are moves
        // subject to the distance filter, and only 3 is passed to appendPoint as an end event.
        boolean startEvent = moveType == 1;
        if (this.usePrediction) {
            // Moves under 2 units of Manhattan distance in handleTouch's input units are dropped.
            // The reference position stays unchanged, so small moves add up until they pass the
            // threshold.
            if ((moveType == 3 || moveType == 4) && Math.abs(x - this.lastX) + Math.abs(y - this.lastY) < 2.0f) {
                return;
            }
            // A negative lastTime or a stroke start restarts both timing and velocity averaging.
            if (this.lastTime < 0 || startEvent) {
                this.lastTime = eventTime;
                this.lastVelocity = 0.0d;
            }
            if (startEvent) {
                ppAddPoint = this.predictor.resetPrediction((int) (x * 32.0f), (int) (y * 32.0f));
            } else {
                ppAddPoint = this.predictor.predictPoints((int) (x * 32.0f), (int) (y * 32.0f));
            }
            double velocity = 0.0d;
            if (moveType != 1) {
                velocity = computeVelocity(this.lastX, this.lastY, x, y, eventTime - this.lastTime);
            }
            if (this.lastVelocity > 0.0d) {
                // Averages with the previous velocity only once one is known.
                velocity = (this.lastVelocity + velocity) / 2.0d;
            }
            for (int i = 0; i < ppAddPoint; i++) {
                int outx = this.predictor.outX[i];
                int outy = this.predictor.outY[i];
                // Velocity ramps linearly across the emitted points: from 100 to 400 over 3 points
                // gives 200, 300, 400. Only the first point of a start event is flagged as a
                // start.
                appendPoint(outx, outy, (int) (pressure * 265.0f), this.lastVelocity + ((velocity - this.lastVelocity) * (i + 1)) / ppAddPoint, startEvent && i == 0, moveType == 3);
            }
            // State advances only when the predictor emitted something, so suppressed input keeps
            // the old reference point and time.
            if (ppAddPoint > 0) {
                this.lastX = x;
                this.lastY = y;
                this.lastTime = eventTime;
                this.lastVelocity = velocity;
            }
        } else {
            // Without prediction the move threshold is 8 units.
            if ((moveType == 3 || moveType == 4) && Math.abs(x - this.lastX) + Math.abs(y - this.lastY) < 8.0f) {
                return;
            }
            double velocity = startEvent ? 0.0d : computeVelocity(this.lastX, this.lastY, x, y, eventTime - this.lastTime);
            // Running average of velocity, restarted on a stroke start or when the previous value
            // is essentially zero.
            if (!startEvent && this.lastVelocity > 1.0E-5d) {
                this.lastVelocity = (this.lastVelocity + velocity) / 2.0d;
            } else {
                this.lastVelocity = velocity;
            }
            this.lastX = x;
            this.lastY = y;
            this.lastTime = eventTime;
            if (debugLog) {
                TagLogger.verbose("============= addPoint(): velocity=" + velocity + " _lastVelocity=" + this.lastVelocity);
            }
            appendPoint((int) (x * 32.0f), (int) (y * 32.0f), (int) (pressure * 265.0f), this.lastVelocity, startEvent, moveType == 3);
        }
        if (moveType == 2) {
            // The input thread turns this record into commitPending, and StrokeBuffer's
            // PendingRegion treats its negative x as a clear.
            appendPoint(Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 0.0d, false, false);
        }
    }

    @Override // app.ink2.InputTool
    public void begin() {
        this.strokeBuffer.reset();
    }

    @Override // app.ink2.InputTool
    public boolean isInterruptible() {
        // True when no buffer exists yet, or while the input thread is blocked inside take.
        return this.strokeBuffer == null || this.strokeBuffer.isWaiting();
    }

    @Override // app.ink2.InputTool
    public void end() {
        this.strokeBuffer.clearPendingBatch();
        super.end();
    }

    @Override // app.ink2.InputTool
    public void release() {
        if (this.thread != null) {
            // The interrupt makes the thread's blocked wait throw InterruptedException, which ends
            // run().
            this.thread.interrupt();
            this.thread = null;
        }
        super.release();
    }

    @Override // app.ink2.InputTool
    public void attach() {
        // Any previous consumer thread is told to stop before a new one starts.
        if (this.thread != null) {
            this.thread.interrupt();
        }
        this.thread = new InputThread();
        this.thread.start();
        // end() clears the pending batch, so init must already have created strokeBuffer.
        end();
        super.attach();
    }

    public void appendPoint(int x, int y, int pressure, double velocity, boolean startEvent, boolean endEvent) {
        int[] data = this.pointData;
        int index = this.pointCount;
        this.pointCount = index + 1;
        data[index] = x;
        index = this.pointCount;
        this.pointCount = index + 1;
        data[index] = y;
        index = this.pointCount;
        this.pointCount = index + 1;
        data[index] = pressure;
        index = this.pointCount;
        this.pointCount = index + 1;
        data[index] = (int) velocity;
        // Records flagged as end events stay in pointData until a record without the flag arrives
        // or 199 records are held. All held records then go out in one addPoints call carrying the
        // last record's start/end flags; other records go out at once.
        if (!endEvent || (this.pointCount + 4) / 4 >= 200) {
            this.strokeBuffer.addPoints(this.pointData, this.pointCount / 4, startEvent, endEvent);
            this.pointCount = 0;
        }
    }

    public void waitForBuffer(int timeout) {
        synchronized (this.lock) {
            this.strokeBuffer.reset();
            // The input thread itself must not wait, because it is the one that would notify. The
            // wait returns after timeout ms at the latest, and an interrupt is swallowed.
            if (Thread.currentThread().getId() != this.thread.getId()) {
                try {
                    this.lock.wait(timeout);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public int takePoints(int[] points, int count, boolean blocking, BooleanState dirty) throws InterruptedException {
        return this.strokeBuffer.take(points, count, blocking, dirty);
    }

    public void init(InkListener listener, int dynamicFlushDelay, int idleFlushDelay, int canvasId, boolean usePrediction, boolean takesFocus) {
        this.usePrediction = usePrediction;
        this.selected = takesFocus;
        this.listener = listener;
        // Flag 4 (pending region) is set only when dynamicFlushDelay exceeds 10. The buffer starts
        // at 1000 points and reserves 300 extra whenever it grows.
        this.strokeBuffer = new StrokeBuffer(dynamicFlushDelay > 10 ? 4 : 0, 1000, 300, dynamicFlushDelay, idleFlushDelay, canvasId, listener);
    }

    double computeVelocity(float x1, float y1, float x2, float y2, int dt) {
        float x = x2 - x1;
        float y = y2 - y1;
        // Distance per millisecond times 1000, i.e. per second; the +1 avoids division by zero. A
        // 3-4-5 move over 9 ms gives 5 / 10 × 1000 = 500.
        return (Math.sqrt((x * x) + (y * y)) / (dt + 1)) * 1000.0d;
    }
}
