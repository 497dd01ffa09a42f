// Stands for the document-scan library's com.scanlibrary.PolygonView (not served): the four draggable
// corners of the crop quadrangle.
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evernote.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four corners of the page to crop, drawn over the image and dragged with a finger.
 * <p>
 * Points are in the image's coordinates: index 0 top left, 1 top right, 2 bottom left,
 * 3 bottom right. The view is laid out the image size plus the crop padding on every side, so a
 * corner on the image's edge can still be grabbed; drawing shifts the points by that padding.
 * While a corner is dragged, each move is posted to the handler set with
 * {@link #setHandler(Handler)}: arg1 and arg2 are the finger's position on the screen.
 */
public class PolygonView extends FrameLayout {

    private final Map<Integer, PointF> mPoints = new HashMap<>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mOffset;
    private final float mTouchRadius;
    private Handler mHandler;
    private int mDragIndex = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mOffset = getResources().getDimension(R.dimen.amsc_crop_padding);
        mTouchRadius = Math.max(mOffset * 2, 24 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(Color.rgb(0x00, 0xA8, 0x2D));
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.FILL);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * @return the corners by index, in the image's coordinates.
     */
    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> points = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : mPoints.entrySet()) {
            points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        return points;
    }

    public void setPoints(Map<Integer, PointF> points) {
        mPoints.clear();
        if (points != null) {
            for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
                mPoints.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
            }
        }
        invalidate();
    }

    /**
     * Sorts four points into top left, top right, bottom left and bottom right, by where each lies
     * from their centre.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> points) {
        PointF centerPoint = new PointF();
        int size = points.size();
        for (PointF pointF : points) {
            centerPoint.x += pointF.x / size;
            centerPoint.y += pointF.y / size;
        }
        Map<Integer, PointF> orderedPoints = new HashMap<>();
        for (PointF pointF : points) {
            int index = -1;
            if (pointF.x < centerPoint.x && pointF.y < centerPoint.y) {
                index = 0;
            } else if (pointF.x > centerPoint.x && pointF.y < centerPoint.y) {
                index = 1;
            } else if (pointF.x < centerPoint.x && pointF.y > centerPoint.y) {
                index = 2;
            } else if (pointF.x > centerPoint.x && pointF.y > centerPoint.y) {
                index = 3;
            }
            orderedPoints.put(index, pointF);
        }
        return orderedPoints;
    }

    /**
     * @return true when the map holds the four corners, each once.
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        return pointFMap.size() == 4 && !pointFMap.containsKey(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.size() < 4 || !isValidShape(mPoints)) {
            return;
        }
        drawLine(canvas, 0, 1);
        drawLine(canvas, 1, 3);
        drawLine(canvas, 3, 2);
        drawLine(canvas, 2, 0);
        for (PointF point : mPoints.values()) {
            canvas.drawCircle(point.x + mOffset, point.y + mOffset, mOffset / 2, mCornerPaint);
            canvas.drawCircle(point.x + mOffset, point.y + mOffset, mOffset / 2, mLinePaint);
        }
    }

    private void drawLine(Canvas canvas, int from, int to) {
        PointF a = mPoints.get(from);
        PointF b = mPoints.get(to);
        canvas.drawLine(a.x + mOffset, a.y + mOffset, b.x + mOffset, b.y + mOffset, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - mOffset;
        float y = event.getY() - mOffset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragIndex = nearestCorner(x, y);
                if (mDragIndex < 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex < 0) {
                    return false;
                }
                PointF point = mPoints.get(mDragIndex);
                point.x = Math.max(0, Math.min(x, getWidth() - 2 * mOffset));
                point.y = Math.max(0, Math.min(y, getHeight() - 2 * mOffset));
                invalidate();
                if (mHandler != null) {
                    Message message = Message.obtain(mHandler);
                    message.arg1 = (int) event.getRawX();
                    message.arg2 = (int) event.getRawY();
                    mHandler.sendMessage(message);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestCorner(float x, float y) {
        int nearest = -1;
        float best = mTouchRadius;
        for (Map.Entry<Integer, PointF> entry : mPoints.entrySet()) {
            float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
            if (distance <= best) {
                best = distance;
                nearest = entry.getKey();
            }
        }
        return nearest;
    }
}
