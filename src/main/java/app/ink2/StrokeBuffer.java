/*
 * Synchronized ring buffer of 4-int point records passed from the touch side (addPoints) to the
 * input thread (take), with wait/notify between them. readIndex and writeIndex map to slots modulo
 * size and drop back to 0 whenever the buffer drains. grow enlarges and compacts the buffer when a
 * batch would not fit. reset replaces everything with a marker record and wakes the consumer.
 * Optional helpers chosen by flags, a PendingRegion timer and a PointBuffer batch, let take report
 * pen position or hand over a batch while no points arrive.
 */
package app.ink2;

import android.graphics.Rect;
import android.os.SystemClock;

import app.graphics.BooleanState;

public class StrokeBuffer {
    int capacity;
    PointBuffer pendingBatch;
    int[] buffer;
    boolean cleared;
    boolean dirty;
    /**
     * Bit 1 reports added batches, bit 2 allows removing a batch that holds a gesture, bit 4
     * enables the pending region, and bit 16 replaces the batch with a new PointBuffer instead of
     * null.
     */
    int flags;
    int flushX;
    int flushY;
    /**
     * While true, a blocking take waits with no timeout. It starts true and is set again by reset
     * and after an idle timeout.
     */
    boolean flushPending = true;
    boolean drawing = false;
    boolean finished = false;
    /**
     * True only while take is blocked, so producers notify only when a consumer is waiting.
     */
    boolean waiting = false;
    private int idleMillis = 0;
    InkListener listener;
    int margin;
    int maxSpan;
    PendingRegion pendingRegion = null;
    int readIndex = 0;
    int size;
    int timeout;
    int writeIndex;

    class PendingRegion {
        long startTime;
        Rect dirtyRect;
        int lastX;
        int lastY;
        int maxDelay;
        int maxSpan;

        PendingRegion(int maxDelay, int maxSpan) {
            this.dirtyRect = new Rect(0, 0, 0, 0);
            this.maxSpan = maxSpan;
            this.maxDelay = maxDelay;
        }

        /**
         * 2147483639 is the reset marker's x and is ignored. A negative x, such as the
         * end-of-stroke record's, clears the region.
         */
        void addSample(int x, int y) {
            if (x == 2147483639) {
                return;
            }
            if (x < 0) {
                clear();
                return;
            }
            this.lastX = x;
            this.lastY = y;
            if (this.dirtyRect.isEmpty()) {
                restart(x, y);
                return;
            }
            this.dirtyRect.union(x, y);
            int span = this.dirtyRect.width();
            int height = this.dirtyRect.height();
            // Moving too far restarts both the region and its timer. With maxSpan 20, a region at
            // (0,0) joined by (15,10) spans 15 + 10 = 25, so it restarts at (15,10).
            if (span + height > this.maxSpan) {
                restart(x, y);
            }
        }

        long elapsedMillis() {
            // Clamped to maxDelay; a negative difference also yields maxDelay.
            long elapsed = SystemClock.uptimeMillis() - this.startTime;
            long indicators = this.maxDelay;
            if (elapsed > indicators || elapsed < 0) {
                elapsed = indicators;
            }
            return elapsed;
        }

        boolean flushIfExpired() {
            if (!this.dirtyRect.isEmpty()) {
                long elapsed = SystemClock.uptimeMillis() - this.startTime;
                long indicators = this.maxDelay;
                // Expires once maxDelay ms have passed since the region last restarted.
                if (elapsed >= indicators) {
                    clear();
                    return true;
                }
                return false;
            }
            return false;
        }

        void clear() {
            this.dirtyRect.setEmpty();
        }

        void restart(int x, int y) {
            this.startTime = SystemClock.uptimeMillis();
            this.dirtyRect.set(x, y, x + 1, y + 1);
        }
    }

    StrokeBuffer(int flags, int size, int margin, int maxDelay, int maxSpan, int timeout, InkListener listener) {
        this.dirty = false;
        this.cleared = false;
        this.flags = flags;
        // The region needs both flag 4 and a positive maxDelay.
        if ((flags & 4) != 0 && maxDelay > 0) {
            this.pendingRegion = new PendingRegion(maxDelay, maxSpan);
        }
        if ((this.flags & 16) != 0) {
            this.pendingBatch = new PointBuffer(true);
        }
        this.listener = listener;
        this.capacity = maxDelay;
        this.maxSpan = maxSpan;
        this.timeout = timeout;
        this.size = size;
        this.margin = margin;
        this.buffer = new int[size * 4];
        this.writeIndex = 0;
        this.readIndex = 0;
        this.waiting = false;
        this.dirty = false;
        this.cleared = false;
    }

    public synchronized boolean addPoints(int[] points, int count, boolean commit, boolean isGesture) {
        // After reset, only a batch with commit set is accepted, and accepting it clears the flag.
        // Other batches are refused with false until then.
        if (this.cleared && !commit) {
            return false;
        }
        this.cleared = false;
        // Grows to the queued count plus count, 1 and margin. With size 1000, 900 queued and 150
        // new, it grows to 1351.
        if (this.writeIndex - this.readIndex + count >= this.size && !grow(this.writeIndex - this.readIndex + 1 + this.margin + count)) {
            return false;
        }
        int loopCount = 0;
        int offset;
        int size = count * 4;
        int i = 0;
        while (true) {
            if (i >= size || this.writeIndex - this.readIndex >= this.size) {
                break;
            }
            // A marker inside the input resets the buffer and drops the rest of the batch.
            if (InputTool.isMarkerEvent(points[i], points[i + 1])) {
                reset();
                return true;
            }
            if (this.pendingRegion != null) {
                this.pendingRegion.addSample(points[i], points[i + 1]);
            }
            // slot of the next point in the ring buffer
            offset = (this.writeIndex % this.size) * 4;
            for (int j = 0; j < 4; j++) {
                this.buffer[offset + j] = points[i + j];
            }
            loopCount++;
            this.writeIndex++;
            i += 4;
        }
        if (loopCount == 0) {
            return false;
        }
        // Batches flagged isGesture neither wake the consumer nor mark the buffer dirty.
        if (this.waiting && !isGesture) {
            notify();
        }
        if (!isGesture) {
            this.dirty = true;
        }
        if (this.pendingBatch != null) {
            int result = this.pendingBatch.addPoints(points, count);
            // Only a result of 1 reports onBatchAdded, and only with flag 1 and a non-gesture
            // batch. Otherwise, with flag 2, a batch holding a gesture is replaced and reported as
            // removed.
            if (result == 1) {
                if ((this.flags & 1) != 0 && !isGesture) {
                    this.listener.onBatchAdded(this.pendingBatch);
                }
            } else if ((this.flags & 2) != 0 && this.pendingBatch.hasGesture()) {
                PointBuffer dropped = this.pendingBatch;
                if ((this.flags & 16) != 0) {
                    this.pendingBatch = new PointBuffer(true);
                } else {
                    this.pendingBatch = null;
                }
                this.listener.onBatchRemoved(dropped);
            }
        }
        return true;
    }

    public synchronized void reset() {
        this.flushPending = true;
        this.cleared = true;
        clearPendingBatch();
        // a single marker entry replaces everything still queued
        this.buffer[0] = 2147483639;
        this.buffer[1] = 3;
        this.buffer[2] = 0;
        // Both indices restart, so the marker is the only record queued.
        this.writeIndex = 1;
        this.readIndex = 0;
        if (this.pendingRegion != null) {
            this.pendingRegion.clear();
        }
        // Wakes a consumer blocked in take so it reads the marker.
        if (this.waiting) {
            notify();
        }
    }

    public boolean isWaiting() {
        return this.waiting;
    }

    public synchronized int take(int[] out, int count, boolean blocking, BooleanState dirtyState) throws InterruptedException {
        int pos;
        while (true) {
            int loopCount = 0;
            pos = 0;
            int size = count * 4;
            int i = 0;
            // Copies up to count records in read order, wrapping through the ring.
            while (i < size && this.readIndex < this.writeIndex) {
                int sourcePos = (this.readIndex % this.size) * 4;
                for (int j = 0; j < 4; j++) {
                    out[pos + j] = this.buffer[sourcePos + j];
                }
                pos += 4;
                loopCount++;
                this.readIndex++;
                i = loopCount * 4;
            }
            // Draining resets both indices, so the next write lands at slot 0.
            if (this.readIndex == this.writeIndex) {
                this.readIndex = 0;
                this.writeIndex = 0;
            }
            if (pos != 0) {
                break;
            }
            if (!blocking) {
                return 0;
            }
            this.waiting = true;
            // With flushPending set, waits until a producer notifies.
            if (this.flushPending) {
                this.idleMillis = 0;
                wait();
            } else {
                long timeout = this.timeout;
                if (this.pendingRegion != null) {
                    timeout = this.pendingRegion.elapsedMillis();
                }
                // Otherwise the wait lasts the idle timeout, or the region's clamped elapsed time,
                // plus 10 ms.
                long idleMillis = 10 + timeout;
                wait(idleMillis);
                // An expired region reports its last sample to onPenMove, converted from 32x fixed
                // point to pixels.
                if (this.pendingRegion != null && this.pendingRegion.flushIfExpired()) {
                    this.flushX = this.pendingRegion.lastX;
                    this.flushY = this.pendingRegion.lastY;
                    InkListener inkListener = this.listener;
                    inkListener.onPenMove(this.flushX / 32, this.flushY / 32);
                    this.pendingRegion.clear();
                    this.idleMillis = 0;
                } else if (this.readIndex >= this.writeIndex) {
                    // Idle time adds up over empty wakeups. Once it reaches timeout, the pending
                    // batch goes to onBatchStarted and the next wait becomes untimed.
                    this.idleMillis = (int) (this.idleMillis + idleMillis);
                    if (this.idleMillis >= this.timeout) {
                        if (this.pendingBatch != null && this.pendingBatch.pointCount > 0) {
                            PointBuffer dropped = this.pendingBatch;
                            if ((this.flags & 16) != 0) {
                                this.pendingBatch = new PointBuffer(true);
                            } else {
                                this.pendingBatch = null;
                            }
                            this.listener.onBatchStarted(dropped);
                        }
                        this.flushPending = true;
                    }
                } else {
                    this.idleMillis = 0;
                }
            }
            this.waiting = false;
        }
        // Without a region or batch, flushPending is never cleared here, so blocking waits stay
        // untimed.
        if (this.pendingRegion != null || this.pendingBatch != null) {
            this.flushPending = false;
        }
        // Tells the caller whether non-gesture points were added since the previous successful
        // take.
        dirtyState.setEnabled(this.dirty);
        this.dirty = false;
        this.idleMillis = 0;
        return pos / 4;
    }

    public synchronized void clearPendingBatch() {
        if ((this.flags & 16) != 0) {
            this.pendingBatch = new PointBuffer(true);
        } else {
            this.pendingBatch = null;
        }
    }

    synchronized boolean grow(int minCapacity) {
        int available = this.writeIndex - this.readIndex;
        if (available >= minCapacity) {
            // Refuses when the queued records already fit, leaving the buffer unchanged.
            return false;
        }
        int[] temp = new int[minCapacity * 4];
        int size = available * 4;
        int pos = 0;
        int i = 0;
        while (i < size) {
            // Copies queued records oldest first to the start of the new array. With size 4,
            // readIndex 3 and writeIndex 5, slots 3 then 0 land at 0 and 1, and writeIndex becomes
            // 2.
            int k = ((this.readIndex + i / 4) % this.size) * 4;
            for (int j = 0; j < 4; j++) {
                temp[pos] = this.buffer[k];
                i++;
                pos++;
                k++;
            }
        }
        this.writeIndex = pos / 4;
        this.readIndex = 0;
        this.size = minCapacity;
        this.buffer = temp;
        return true;
    }
}
