/*
 * Turns pen events into page-view touch calls. drawDot becomes a touch-down, drawSegment a
 * touch-move and commitPending a touch-up, and the start of a stroke cancels an idle selection.
 * The constructor runs init and attach, and most listener callbacks do nothing.
 */
package app.ink2;

import com.evernote.eninkcontrol.pageview.PageViewController;

public class HoldGestureTool extends InkInput implements InkListener {
    private PageViewController pageView;
    float[] offset = { 0, 0 };

    public HoldGestureTool(PageViewController thePageView) {
        pageView = thePageView;
        init(this, 0, 20, 2000, true, true);
        attach();
    }


    @Override
    public void onStrokeBegin() {
        pageView.cancelSelectionIfIdle();
    }

    @Override
    public boolean commitPending() {
        return pageView.onTouchUp();
    }

    @Override
    public void onStrokeEnd() {
    }

    @Override
    public void onPenMove(int x, int y) {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public boolean isStrokeInProgress() {
        return false;
    }

    @Override
    public void onStrokeSent(InputTool inkInput) {
    }

    @Override
    public void onBatchStarted(PointBuffer buffer) {
    }

    @Override
    public void onBatchAdded(PointBuffer buffer) {
    }

    @Override
    public void onBatchRemoved(PointBuffer buffer) {
    }

    @Override
    public boolean drawDot(int x, int y, int viewingPressure) {
        pageView.getCurrentPage();
        // The offset is zeroed on every dot, so touch coordinates match the pen coordinates.
        offset[0] = offset[1] = 0.0f;
        return pageView.onTouchDown((int) (x + offset[0]), (int) (y + offset[1]));
    }

    @Override
    public boolean drawSegment(int x, int y, int viewingPressure, double viewingWidth) {
        // Uses the offset last set by drawDot, which is always zero.
        return pageView.onTouchMove((int) (x + offset[0]), (int) (y + offset[1]));
    }

    @Override
    public void begin() {
        // Replaces the listener-notifying begin with a wait through waitForBuffer(10000).
        super.waitForBuffer(10000);
    }

}
