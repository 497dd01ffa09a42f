/*
 * An on-screen sign that can be placed, dragged and resized. All placement lives in the sign's
 * bitmap-to-display matrix, and every change to it is followed by updatePath, which maps the
 * sign's points through the matrix and rebuilds the hit region. Until updatePath first runs,
 * usually through fitToView, the hit region is empty, so taps never select and drags never move
 * the sign. During a drag, touching near the scale handle starts a resize that lasts until finish
 * or a tap; elsewhere inside the region the sign is moved. Pinch scaling scales around the sign's
 * centre.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.signs.SignRenderer;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import bitmaputil.DisplayUtils;
import app.gesture2.ScaleEvent;

public class ActiveSign implements ActiveNode {

    /**
     * Area of the transformed sign outline in view pixels. It is empty until the first updatePath.
     */
    private Region hitRegion = new Region();

    public boolean selected;
    public float downX, downY;
    /**
     * Last pinch factor applied. onScale skips a factor equal to it.
     */
    public float lastScale = 0;

    public SignRenderer renderer;
    public int viewWidth, viewHeight;
    public DaltetroDomSign sign;

    /**
     * Once set, the resize continues for the rest of the drag even after the finger leaves the
     * handle area. finish and onSingleTapUp clear it.
     */
    private boolean resizing = false;


    public ActiveSign(SignRenderer renderer, DaltetroDomSign sign) {
        this.renderer = renderer;
        this.sign = sign;

        // Screen size serves as the view size until fitToView supplies the real one.
        viewWidth = DisplayUtils.getScreenWidth();
        viewHeight = DisplayUtils.getScreenHeight();
    }

    private void updatePath() {
        // getPoints is mapped in place, so the reset beforehand keeps the matrix from compounding
        // on points that were already mapped.
        sign.resetPoints();
        sign.getBitmapToDisplayMatrix().mapPoints(sign.getPoints());
        sign.resetPointPath();
        RectF bounds = new RectF();
        sign.getPointPath().computeBounds(bounds, true);
        // The clip is the path bounds truncated to integers; setPath keeps the area of the path
        // inside that clip.
        hitRegion.setPath(sign.getPointPath(), new Region((int) bounds.left,
                (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
    }

    private boolean containsPoint(float x, float y) {
        return hitRegion.contains((int) x, (int) y);
    }

    /**
     * A box test rather than a distance test: a square reaching 30 dp on each side of the point
     * stored at indices 4 and 5.
     */
    private boolean isNearScaleHandle(float x, float y) {
        float range = DisplayUtils.dpToPx(30);
        return x > sign.getPoints()[4] - range
                && x < sign.getPoints()[4] + range
                && y > sign.getPoints()[5] - range
                && y < sign.getPoints()[5] + range;
    }

    public boolean isNearRotateHandle(float x, float y) {
        // A smaller 20 dp box around the point at indices 2 and 3.
        float range = DisplayUtils.dpToPx(20);
        return x > sign.getPoints()[2] - range
                && x < sign.getPoints()[2] + range
                && y > sign.getPoints()[3] - range
                && y < sign.getPoints()[3] + range;
    }

    private void scaleToTouch(MotionEvent event) {
        float px = sign.getPoints()[4];
        float py = sign.getPoints()[5];
        float tx = event.getX();
        float ty = event.getY();
        float cx = sign.getCenterX();
        float cy = sign.getCenterY();

        // Both distances are measured from the sign's centre. With centre (100, 100), handle (150,
        // 100) and touch (175, 100), oldDist is 50 and newDist is 75, giving a factor of 1.5.
        float oldDist = (float) Math.sqrt((cx - px) * (cx - px) + (cy - py)
                * (cy - py));
        float newDist = (float) Math.sqrt((cx - tx) * (cx - tx) + (cy - ty)
                * (cy - ty));

        float scaleFactor = newDist / oldDist;

        // Post-scaling around the centre compounds with the current matrix, so after the scale the
        // handle's distance from the centre matches the touch's.
        sign.getBitmapToDisplayMatrix().postScale(scaleFactor, scaleFactor, cx, cy);

        updatePath();
    }


    @Override
    public void acceptProducerVisitor(final ToolVisitor toolVisitor) {
        toolVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor daltetroCurrentDrawingVisitor) {
        daltetroCurrentDrawingVisitor.execute(this);
    }

    public SignRenderer getRenderer() {
        return renderer;
    }


    /**
     * Example: a 1080 by 1920 view and a 400 by 200 bitmap give padding 540 by 960 and scale
     * min(1.35, 4.8) = 1.35, so the bitmap is 540 by 270 with offset (270, 825). With corner 1 and
     * limit 600, offsetY is at least limit, so it becomes 200.
     */
    public void fitToView(int width, int height, int corner, int limit) {

        selected = true;
        viewWidth = width;
        viewHeight = height;

        // Selection and view size are already stored, but the matrix and path are left unchanged.
        if (sign.getSignBitmap() == null || viewHeight == 0) {
            return;
        }
        Bitmap bm = sign.getSignBitmap();

        sign.getBitmapToDisplayMatrix().reset();

        // Targets half the view in each dimension; taking the smaller ratio keeps the aspect ratio
        // while fitting both axes.
        float paddingWidth = viewWidth / 2f;
        float paddingHeight = viewHeight / 2f;
        float scaleFactor = Math.min(paddingWidth / (bm.getWidth() * 1f),
                paddingHeight / (bm.getHeight() * 1f));

        sign.getBitmapToDisplayMatrix().setScale(scaleFactor, scaleFactor);
        int offsetX = viewWidth / 2 - (int) (scaleFactor * bm.getWidth() / 2f);
        int offsetY = viewHeight / 2 - (int) (scaleFactor * bm.getHeight() / 2f);

        if (corner == 1 && offsetY >= limit) {
            offsetY = limit / 3;
        }
        sign.getBitmapToDisplayMatrix().postTranslate(offsetX, offsetY);
        // The bitmap rect holds the unscaled bitmap bounds; scaling lives only in the matrix.
        sign.getBitmapRectF().set(0, 0, bm.getWidth(), bm.getHeight());

        updatePath();
    }

    public boolean isResizing() {
        return resizing;
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    /**
     * Neither scale check finishes the sign, so pinching keeps it active; only touch up ends it.
     */
    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    @Override
    public void finish() {
        resizing = false;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void onNewPoint(MotionEvent start, MotionEvent current, float distanceX, float distanceY, Traversable traversable) {
        if (sign == null || sign.getPoints() == null)
            return;

        // The handle check runs before the inside test, so a touch near the handle resizes even
        // when it is also inside the outline. Both tests use current, not start.
        if (isNearScaleHandle(current.getX(), current.getY()) || resizing) {
            resizing = true;
            scaleToTouch(current);
        } else if (containsPoint(current.getX(), current.getY())) {
            // Dragging inside the sign moves it around.

            sign.getBitmapToDisplayMatrix().postTranslate(-distanceX, -distanceY);
            updatePath();
        }

    }


    @Override
    public void onScale(ScaleEvent scaleEvent) {
        if (scaleEvent == null) {
            return;
        }
        // Exact float comparison: the same factor delivered twice scales only once. lastScale
        // starts at 0, so the first nonzero factor always applies.
        if (lastScale == scaleEvent.getScaleFactor()) {
            return;
        }

        lastScale = scaleEvent.getScaleFactor();


        // Scales on top of the existing matrix, so successive pinch factors multiply.
        sign.getBitmapToDisplayMatrix().postScale(scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(),
                sign.getCenterX(), sign.getCenterY());
        updatePath();
    }

    /**
     * Remembers the tap position and selects the sign when the tap hits it.
     *
     * @param motionEvent point where the user touched
     */
    @Override
    public void onSingleTapUp(MotionEvent motionEvent) {
        downX = motionEvent.getX();
        downY = motionEvent.getY();

        resizing = false;
        // selected is recomputed from the hit region on every tap, so a tap outside the sign
        // deselects it.
        selected = containsPoint(motionEvent.getX(), motionEvent.getY());

    }

    /**
     * Plain DOM visitors see nothing; only DaltetroCurrentDrawingVisitor gets the sign.
     */
    @Override
    public void acceptVisitor(DaltetroDomVisitor daltetroDomVisitor) {
    }
}
