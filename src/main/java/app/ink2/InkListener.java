/*
 * Callbacks through which InkInput's thread and StrokeBuffer report dots, segments, commits,
 * batches, pen moves and idle time.
 */
package app.ink2;

public interface InkListener {
    /**
     * Returning false makes the input thread call end().
     */
    boolean commitPending();

    boolean drawDot(int x, int y, int pressure);

    boolean drawSegment(int x, int y, int pressure, double velocity);

    boolean isStrokeInProgress();

    void onBatchAdded(PointBuffer pointBuffer);

    void onBatchRemoved(PointBuffer pointBuffer);

    void onBatchStarted(PointBuffer pointBuffer);

    void onIdle();

    void onPenMove(int x, int y);

    void onStrokeBegin();

    void onStrokeEnd();

    void onStrokeSent(InputTool inputTool);
}
