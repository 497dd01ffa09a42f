/*
 * Ink input that uses the stroke pipeline to steer a PageViewController. The first point of each
 * stroke pans, later points zoom using the point's velocity, a stroke start resets the renderer,
 * and the end-of-stroke record commits the drag.
 */
package app.ink2;

import com.evernote.eninkcontrol.pageview.PageViewController;

public class PageInkInput extends InkInput implements InkListener {
    private PageViewController pageView;

    public PageInkInput(PageViewController pageView) {
        this.pageView = pageView;
        // Same buffer setup as DisplayInkInput: flags 0, so no pending region or batch. attach()
        // then starts the input thread.
        init(this, 0, 20, 2000, false, true);
        attach();
    }

    @Override // app.ink2.InkListener
    public boolean drawDot(int x, int y, int pressure) {
        this.pageView.applyPanAt(x, y, true);
        return true;
    }

    @Override // app.ink2.InkListener
    public boolean drawSegment(int x, int y, int pressure, double velocity) {
        this.pageView.zoomAt(x, y, velocity, true);
        return true;
    }

    @Override // app.ink2.InkListener
    public void onStrokeBegin() {
        this.pageView.resetRenderer();
    }

    @Override // app.ink2.InkListener
    public void onStrokeEnd() {
    }

    @Override // app.ink2.InkListener
    public boolean commitPending() {
        this.pageView.commitDrag();
        // Returning true keeps the input thread from calling end().
        return true;
    }

    @Override // app.ink2.InkListener
    public boolean isStrokeInProgress() {
        // False means the input thread never yields between batches.
        return false;
    }

    @Override // app.ink2.InkListener
    public void onBatchAdded(PointBuffer batch) {
    }

    @Override // app.ink2.InkListener
    public void onBatchStarted(PointBuffer batch) {
    }

    @Override // app.ink2.InkListener
    public void onBatchRemoved(PointBuffer batch) {
    }

    @Override // app.ink2.InkListener
    public void onPenMove(int x, int y) {
    }

    @Override // app.ink2.InkListener
    public void onIdle() {
    }

    @Override // app.ink2.InkListener
    public void onStrokeSent(InputTool ink) {
    }
}
