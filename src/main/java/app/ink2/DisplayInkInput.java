/*
 * Ink input whose listener callbacks drive a PageViewController's zoom gesture instead of drawing.
 * Each point from the input thread becomes an onZoomGesture call, with a width derived from stroke
 * speed. A stroke start finishes the current gesture, and the end-of-stroke commit cancels it.
 * Widths scale with the display's horizontal pixels per millimetre, measured once in the
 * constructor.
 */
package app.ink2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evernote.eninkcontrol.pageview.PageViewController;

public class DisplayInkInput extends InkInput implements InkListener {
    private PageViewController pageView;
    private float pixelsPerMm;

    public DisplayInkInput(PageViewController pageView) {
        this.pageView = pageView;
        // With these arguments InkInput builds a StrokeBuffer with flags 0, so no pending region
        // or batch exists. init must come before attach(), because attach's end() call uses the
        // buffer.
        init(this, 0, 20, 2000, false, true);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) pageView.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // xdpi is pixels per inch and an inch is 25.4 mm, so 254 dpi gives 10 px/mm.
        this.pixelsPerMm = dm.xdpi / 25.4f;
        attach();
    }

    @Override // app.ink2.InkListener
    public boolean drawDot(int x, int y, int pressure) {
        this.pageView.onZoomGesture(x, y, computeWidth(0.0d), true);
        return true;
    }

    @Override // app.ink2.InkListener
    public boolean drawSegment(int x, int y, int pressure, double velocity) {
        this.pageView.onZoomGesture(x, y, computeWidth(velocity), true);
        return true;
    }

    @Override // app.ink2.InkListener
    public void onStrokeBegin() {
        this.pageView.finishGesture();
    }

    @Override // app.ink2.InkListener
    public void onStrokeEnd() {
    }

    @Override // app.ink2.InkListener
    public boolean commitPending() {
        this.pageView.cancelZoomGesture();
        return true;
    }

    @Override // app.ink2.InkListener
    public boolean isStrokeInProgress() {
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

    @Override // app.ink2.InkInput
    public void begin() {
        // Resets the buffer, then blocks for up to 10 s until the input thread reaches the queued
        // marker and notifies.
        super.waitForBuffer(10000);
    }

    double speedFactor(double velocity) {
        Math.sqrt(velocity);
        // Example at 10 px/mm: velocity 1000 gives r = 10, so the factor is (10 - 6) / 14 ≈ 0.29.
        // An r of 6 or less gives 0, and an r of 20 or more gives 1.
        double r = Math.sqrt(velocity / this.pixelsPerMm);
        if (r > 6.0d) {
            return Math.min(1.0d, (r - 6.0d) / 14.0d);
        }
        return 0.0d;
    }

    float computeWidth(double velocity) {
        double minWidth;
        double t = speedFactor(velocity);
        if (this.active) {
            minWidth = (this.pixelsPerMm * 2.0d) / 2.0d;
        } else {
            minWidth = (this.pixelsPerMm * 3.0d) / 2.0d;
        }
        // Linear blend between the minimum and maximum width. When active the range is 1 to 7.5
        // times px/mm, otherwise 1.5 to 10 times. At 10 px/mm, active, with t = 0.29, this gives
        // 10 + 0.29 × 65 ≈ 28.6.
        double w = (t * (this.active ? ((this.pixelsPerMm * 15.0d) / 2.0d) - minWidth : ((this.pixelsPerMm * 20.0d) / 2.0d) - minWidth)) + minWidth;
        // NaN falls back to the minimum width
        return (float) (w == w ? w : minWidth);
    }
}
