package app.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ZoomButtonsController;

/**
 * Shared state for one-finger drag and two-finger scale, translate and rotate gestures on a view.
 *
 * Modes: 0 idle, 1 one-finger drag, 2 scale, 3 translate, 4 and 5 more than two pointers down,
 * 6 rotate, 7 two fingers down with no gesture chosen yet.
 *
 * Bits of allowedModes: 1 drag, 2 translate, 4 scale, 8 rotate, 16 keep only the first gesture chosen.
 */

public abstract class TouchTransformBase implements ZoomButtonsController.OnZoomListener {
    // the time of the last applied event and the delta to the one before
    public long lastEventTime;
    public long eventDelta;
    // the last rotation delta in degrees
    public float rotationDelta;

    // the current mode, the allowed gestures and the pointer count when more than two went down
    public int mode = 0;
    /**
     * The default 6 is bits 2 and 4: translate and scale allowed, drag and rotate not.
     */
    public int allowedModes = 6;
    public int pendingPointerCount = 0;

    // the midpoint of the two pointers when the current gesture started
    PointF startPoint;
    // the current and previous positions of both pointers
    PointF point1;
    PointF point2;
    PointF prevPoint1;
    PointF prevPoint2;
    // the scale ratio to the previous event, the last scale and the averaged velocity
    public float scaleRatio;
    public float lastScale;
    public float velocity;
    public int lastMode;

    // the start of a one-finger drag and the current midpoint of the two pointers
    PointF startFocus;
    PointF currentFocus;
    // the translation since the previous event and since the gesture started
    public PointF translationAccum;
    public PointF lastTranslation;
    public PointF scalePivot;
    public PointF rotationPivot;
    // the view matrix when the gesture started
    Matrix savedMatrix;

    // the spacing between the pointers when the gesture started
    float initialDistance = 1.0f;
    // number of consecutive moves that resolved the same gesture
    int stepCount = 0;
    // last spacing between fingers
    float lastDistance = 1.0f;

    protected long lastRawTime = 0;
    public boolean isScaling = false;
    int pointerIdA;
    int pointerIdB;
    protected boolean hasPenOffset = false;
    /**
     * Used as the rotation pivot in place of the midpoint when hasPenOffset is set.
     */
    protected float[] penOffset = {0.f, 0.f};

    public TouchTransformBase() {
        startFocus = new PointF();
        translationAccum = new PointF();
        lastTranslation = new PointF();
        startPoint = new PointF();
        currentFocus = new PointF();
        point1 = new PointF();
        point2 = new PointF();
        prevPoint1 = new PointF();
        prevPoint2 = new PointF();
        scalePivot = new PointF();
        rotationPivot = new PointF();
        savedMatrix = new Matrix();
    }

    /**
     * return pixel length of vector from p1 to p2
     *
     * @param p1 the first point
     * @param p2 the second point
     */
    protected float distance(PointF p1, PointF p2) {
        // Euclidean length, e.g. (0,0) to (3,4) gives 5.
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public boolean isActive() {
        return mode != 0;
    }

    boolean canDrag() {
        // Each check tests one bit; with allowedModes 6 only canTranslate and canScale pass.
        return (allowedModes & 1) != 0;
    }

    boolean canTranslate() {
        return (allowedModes & 2) != 0;
    }

    boolean canRotate() {
        return (allowedModes & 8) != 0;
    }

    boolean canScale() {
        return (allowedModes & 4) != 0;
    }

    protected void midpoint(PointF point, PointF p1, PointF p2) {
        point.set((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    public void reset() {
        // Clears only the mode; points, matrix and counters keep their values until the next
        // start.
        this.mode = 0;
    }
}
