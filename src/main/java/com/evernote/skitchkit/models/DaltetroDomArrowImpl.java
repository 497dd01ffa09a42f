package com.evernote.skitchkit.models;

import app.markup.PathData;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.HashMap;

import daltetro.style.ColorPreset;

/**
 * concrete implementation of a DaltetroDomArrow object: a line whose path is
 * computed as an arrow shape.
 *
 */
public class DaltetroDomArrowImpl extends DaltetroDomLineImpl implements DaltetroDomArrow {
    private static final String TOOL_ARROW_SIZE_KEY = "toolArrowSize";

    private static final int X = 0;
    private static final int Y = 1;

    public DaltetroDomArrowImpl() {
        // The extension map must exist before setToolArrowSize stores into it, so the other
        // constructor calls this one first.
        extension = new HashMap<>();
        extension.put("type", "Arrow");
    }

    public DaltetroDomArrowImpl(float startX, float startY, float endX, float endY, float toolArrowSize) {
        this();
        setStartPoint(new DaltetroDomPoint(startX, startY));
        setEndPoint(new DaltetroDomPoint(endX, endY));
        setToolArrowSize(toolArrowSize);
        // Update the path
        setPath(computeArrowPath());
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public ColorPreset getColor() {
        return getFillColor().fromDaltetroDomColor();
    }

    @Override
    public Float getToolArrowSize() {
        if (extension == null) {
            return null;
        }

        // The stored size is not limited; it is limited here by the arrow's length
        float toolArrowSize = ((Number) extension.get(TOOL_ARROW_SIZE_KEY)).floatValue();

        // Limit the size to a fifth of the arrow's length
        DaltetroDomPoint start = getStartPoint();
        DaltetroDomPoint end = getEndPoint();
        float[] startPoint = {start.getX(), start.getY()};
        float[] endPoint = {end.getX(), end.getY()};
        double length = Math.sqrt(Math.pow(endPoint[X] - startPoint[X], 2) + Math.pow(endPoint[Y] - startPoint[Y], 2));
        // Example: a stored size of 10 on an arrow of length 40 returns 8, since 40 is under five
        // times 10. Both end points must be set.
        if (length < 5.0f * toolArrowSize) {
            return (float) (length / 5.0);
        }

        return toolArrowSize;
    }

    /**
     * Set the arrow size and recompute the path when both end points are set.
     *
     * @param toolArrowSize
     */
    @Override
    public void setToolArrowSize(Float toolArrowSize) {
        // The size is stored unlimited. The fifth-of-length limit is applied on every read, so
        // moving the end points later changes the effective size.
        extension.put(TOOL_ARROW_SIZE_KEY, toolArrowSize);
        // Update the path
        if (getStartPoint() != null && getEndPoint() != null) {
            setPath(computeArrowPath());
        }
    }

    /**
     * return the path data corresponding to that arrow
     *
     * The arrow is built lying along the x axis from (0,0) to (length,0), then rotated
     * and translated onto the start and end points.
     */
    protected String computeArrowPath() {
        // Returns null until both end points exist.
        if (getStartPoint() == null || getEndPoint() == null) {
            return null;
        }

        final PathData path = new PathData();

        // start&end
        final float x0 = getStartPoint().getX();
        final float y0 = getStartPoint().getY();
        final float x1 = getEndPoint().getX();
        final float y1 = getEndPoint().getY();

        float toolArrowSize = getToolArrowSize();

        final float lengthFactor = 5.0F;
        // minimum head length, later the head length itself
        float headLength = 6.0F;

        final float dx = x1 - x0;
        final float dy = y1 - y0;
        final float lengthArrowSquared = dx * dx + dy * dy;

        // limit the arrow size to a fifth of the length
        if (lengthArrowSquared < toolArrowSize * toolArrowSize * lengthFactor * lengthFactor) {
            toolArrowSize = (float) Math.sqrt(lengthArrowSquared) / lengthFactor;
        }

        final float dist = (float) Math.sqrt(lengthArrowSquared);

        // Example with size 10 and length 50: head width is 8.5 * 0.7 + 6 = 11.95 and head length
        // 23.9, capped to 20 by the 40% rule. Wings are 22, neck width is min(5.975, 5) = 5 and
        // tail width is max(0.8, 1.5) = 1.5.
        float headWidth = (toolArrowSize - 1.5F) * 0.7F + headLength;
        float doubledHeadWidth = headWidth * 2.0F;
        // The doubled width replaces the 6 minimum whenever it is at least as large, so 6 acts as
        // a floor before the 40% cap.
        if (!(doubledHeadWidth < headLength)) {
            headLength = doubledHeadWidth;
        }

        // the head takes at most 40% of the length
        if (headLength > dist * 0.4) {
            headLength = dist * 0.4F;
        }

        // the wings are 10% bigger
        float wingLength = headLength * 1.1F;

        float neckWidth = headWidth / 2.0F;
        if (neckWidth > headLength / 4.0) {
            neckWidth = headLength / 4.0F;
        }

        float minimalWidth = 1.5F;
        float tailWidth = Math.max(0.08F * toolArrowSize, minimalWidth);
        // The neck is never narrower than the tail, even if this overrides the quarter-head-length
        // limit.
        if (neckWidth < tailWidth) {
            neckWidth = tailWidth;
        }

        // The shape is built with the tail at the origin pointing along +x and centred on y = 0.
        // The matrix below places it.
        PointF origin = new PointF(0.0F, 0.0F);
        PointF tip = new PointF(origin.x + dist, origin.y);
        PointF headBase = new PointF(tip.x - headLength, origin.y);
        PointF wingBase = new PointF(tip.x - wingLength, origin.y);
        PointF middle = new PointF(origin.x + dist / 2.0F, origin.y);
        PointF neckControl = new PointF((middle.x + headBase.x) / 2.0F, middle.y);
        float neckControlWidth = (tailWidth + neckWidth) / 2.0F;
        PointF tailControl = new PointF(headBase.x - (headBase.x - origin.x) / 2.0F, origin.y);
        float tailControlWidth = ((tailWidth + neckWidth) / 2.0F + tailWidth) / 2.0F;

        PointF neckTop = new PointF(headBase.x, origin.y - neckWidth);
        PointF wingTop = new PointF(wingBase.x, origin.y - wingLength / 2.0F);
        PointF wingBottom = new PointF(wingBase.x, origin.y + wingLength / 2.0F);
        PointF neckBottom = new PointF(headBase.x, origin.y + neckWidth);
        PointF tailTop = new PointF(origin.x, origin.y - tailWidth);
        PointF tailControlTop = new PointF(tailControl.x, origin.y - tailControlWidth);
        PointF tailBottom = new PointF(origin.x, origin.y + tailWidth);
        PointF tailControlBottom = new PointF(tailControl.x, origin.y + tailControlWidth);

        // unit vector from the neck to the tail, used for the rounded tail end
        PointF direction = new PointF(tailTop.x - neckTop.x, tailTop.y - neckTop.y);
        float directionLengthSquared = direction.x * direction.x + direction.y * direction.y;
        // A zero vector arises only when the head base sits at the origin and the neck and tail
        // widths match. The tail cap points then collapse onto tailTop.
        if (directionLengthSquared <= 0.0) {
            direction = new PointF(0.0F, 0.0F);
        } else {
            float inverseLength = (float) (1.0 / Math.sqrt(directionLengthSquared));
            direction.x *= inverseLength;
            direction.y *= inverseLength;
        }

        PointF tailCapTop = new PointF(tailTop.x + direction.x * (tailWidth * 1.5F),
                tailTop.y + direction.y * (tailWidth * 1.5F));
        // Mirrors the top cap point across the x axis, which holds because the body is centred on
        // y = 0.
        PointF tailCapBottom = new PointF(tailCapTop.x, -tailCapTop.y);
        PointF neckControlTop = new PointF(neckControl.x, middle.y - neckControlWidth);
        PointF neckControlBottom = new PointF(neckControl.x, middle.y + neckControlWidth);

        // body top, head, body bottom, then the tail back to the start
        path.moveTo(tailTop.x, tailTop.y);
        path.cubicTo(tailControlTop.x, tailControlTop.y, neckControlTop.x, neckControlTop.y, neckTop.x, neckTop.y);
        path.lineTo(wingTop.x, wingTop.y);
        path.lineTo(tip.x, tip.y);
        path.lineTo(wingBottom.x, wingBottom.y);
        path.lineTo(neckBottom.x, neckBottom.y);
        path.cubicTo(neckControlBottom.x, neckControlBottom.y, tailControlBottom.x, tailControlBottom.y, tailBottom.x, tailBottom.y);
        path.cubicTo(tailCapBottom.x, tailCapBottom.y, tailCapTop.x, tailCapTop.y, tailTop.x, tailTop.y);
        path.closePath();

        float toolArrowAngle;
        // Near-vertical arrows get a fixed angle, so dy / dx is never taken with a tiny dx. atan
        // only covers -90 to 90 degrees, so leftward arrows add 180: dx -1 and dy 0 give 180.
        if (Math.abs(dx) < 0.01) {
            if (dy >= 0) {
                toolArrowAngle = 90f;
            } else {
                toolArrowAngle = 270f;
            }
        } else {
            toolArrowAngle = (float) (Math.atan(dy / dx) * 180.0 / Math.PI);
            if (dx < 0) {
                toolArrowAngle += 180f;
            }
        }

        Matrix matrix = new Matrix();
        // Rotation comes first so it turns the shape about its tail at the origin. Translating
        // first would swing the shape around the canvas origin instead.
        matrix.postRotate(toolArrowAngle);
        matrix.postTranslate(x0, y0);

        // Apply the matrix to the path
        path.transform(matrix);

        return path.toString();
    }

}
