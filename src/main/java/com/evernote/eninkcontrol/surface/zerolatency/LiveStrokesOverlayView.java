/*
 * A transparent SurfaceView kept above other views that draws each new stroke segment as soon as
 * it arrives, along with a short predicted continuation. invalidateArea gathers dirty areas and
 * posts at most one pending render. renderOverlay takes the newest stroke path from the canvas
 * renderer, draws it into an off-screen front buffer, and feeds its points to a predictor. It
 * copies the front buffer plus the prediction into a back buffer and then copies the changed
 * rectangle, rotated to match the surface, onto the locked surface canvas. The area covered by the
 * last prediction is kept so the next frame repaints it from the front buffer, which erases the
 * guess.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderer;
import com.evernote.eninkcontrol.pageview.StrokeBuilder;

import prediction.DisplayUtils;
import prediction.Predictor;
import prediction.StrokePoint;

import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * renderOverlay and surfaceChanged both synchronize on the view, so buffer reallocation can't
 * overlap a frame.
 */
@SuppressLint("ViewConstructor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class LiveStrokesOverlayView extends SurfaceView implements SurfaceHolder.Callback {
    /*
     *  2 = Debug persistent predictions
     *  1 = Debug current predictions
     *  0 = Normal operation
     */
    private static int DEBUG_LEVEL = 0;

    // Changes the desired lead for prediction (default = 25)
    private static int PREDICTION_TARGET = 25;

    /**
     * Compared with the static target on each invalidateArea so that changes made through
     * setNextPredictionLevel reach this predictor.
     */
    private int currentPredictionTarget; // lets us warn if PREDICTION_TARGET has changed.

    private PageCanvasRenderer strokeModel = null;

    /**
     * Set when a render is posted and cleared on renderOverlay's normal and handled-error exits,
     * so only one render is queued at a time.
     */
    private boolean renderPending = false;

    private long lastRenderTime = 0;

    /**
     * When set, the next render clears the surface and both buffers instead of drawing strokes.
     */
    private boolean fullRedrawNeeded = false;

    /**
     * True while nothing has been drawn since the last clear; it lets invalidateArea return early
     * and clear only once when the model is not ready.
     */
    private boolean overlayEmpty = true;

    // The dirty area accumulates into this rect, in coordinates of the SurfaceView.
    private PURectF dirtyArea = new PURectF();

    // The area updated during rendering.
    private Rect renderRect = new Rect();

    // Our off-screen pixel buffer, into which we render scene changes rather than the actual canvas.
    private ZeroLatencyDrawBuffer frontLayer = null;

    // This is where we render predictions onto a copy of the front layer.
    private ZeroLatencyDrawBuffer backLayer = null;

    private Predictor predictor = null;
    /**
     * The prediction path starts at the last of these points.
     */
    private List<StrokePoint> lastPoints = new ArrayList<StrokePoint>();
    /**
     * Bounds of the prediction now on screen, including its anti-alias margin, which the next
     * frame must repaint from the front buffer. It also holds the area of a frame that could not
     * lock the canvas.
     */
    private Rect pendingRect = new Rect();
    // Display rotation used to map render coordinates onto the surface.
    private int displayRotation = 0;

    // How many times render() has been called.
    private int renderCounter = 0;

    // true if the surface rotation is fixed up during rendering.
    private final boolean needsRotationFix;

    /**
     * Set to overwrite pixels with transparent under SRC mode.
     */
    private final Paint paint;

    public LiveStrokesOverlayView(Context context, PageCanvasRenderer canvasRenderer) {
        super(context);
        // Uses the static target as it is when the view is created.
        predictor = new Predictor(PREDICTION_TARGET);
        currentPredictionTarget = PREDICTION_TARGET;

        strokeModel = canvasRenderer;
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColor(Color.TRANSPARENT);
        getHolder().addCallback(this);

        // A translucent format and top Z-order let the strokes show over the window with the rest
        // of the surface transparent.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        needsRotationFix = DisplayUtils.needsRotationFix(context);
    }

    private synchronized void renderOverlay() {
        final long t0 = System.nanoTime();

        Surface surface = getHolder().getSurface();
        // With no valid surface or renderer, the frame is dropped and another render may be
        // scheduled.
        if (surface == null || !surface.isValid() || strokeModel == null) {
            renderPending = false;
            return;
        }

        renderCounter++;

        // The canvas locked on the surface; it is posted when rendering ends.
        Canvas canvas = null;

        // If fullRedrawNeeded is set, the overlay is cleared. Otherwise, we just update the layers for new strokes.
        try {
            if (!fullRedrawNeeded) {
                // Starts as the rounded dirty area; when a new path exists it is replaced by the
                // path bounds below.
                dirtyArea.roundOut(renderRect);

                RectF rectF = new RectF();
                Paint[] paint2Ptr = new Paint[1];
                paint2Ptr[0] = new Paint();
                // rectF and the paint are passed in and read afterwards as the path bounds and the
                // stroke paint.
                final PageCanvasRenderer.RenderedPath rendered = strokeModel.collectStrokePath(rectF, paint2Ptr[0]);
                final long t1 = System.nanoTime();

                Path tempPath = rendered.path;

                int complement = 0x00000000;
                if (DEBUG_LEVEL != 0) {
                    // Opaque inverse of the stroke color for debug drawing: black 0xFF000000
                    // inverts to 0x00FFFFFF, and forcing the alpha gives white 0xFFFFFFFF.
                    complement = 0xFF000000 | ~paint2Ptr[0].getColor();
                }

                if (tempPath != null && !tempPath.isEmpty() && !rectF.isEmpty()) {
                    rectF.round(renderRect);
                    // Grows the rectangle by one pixel on each side to cover anti-aliased edges.
                    renderRect.inset(-1, -1);
                    if (!pendingRect.isEmpty()) {
                        // Adding the previous prediction's area means this frame also repaints
                        // over the old guess.
                        renderRect.union(pendingRect);
                        pendingRect.setEmpty();
                    }
                    if (frontLayer != null) {
                        // The real stroke is kept for good in the front buffer.
                        frontLayer.canvas.drawPath(tempPath, paint2Ptr[0]);
                        if (backLayer != null) {
                            if (rendered.strokeInfo != null && !rendered.strokeInfo.isEmpty()) {
                                // toPoints returns null for segments with fewer than two points,
                                // which skips prediction.
                                List<StrokePoint> strokePoints = toPoints(rendered.strokeInfo);
                                if (strokePoints != null) {
                                    predictor.addPoints(strokePoints);
                                    lastPoints = strokePoints;

                                    // Select prediction points from the predictor and make the prediction path
                                    List<StrokePoint> predictedPoints = predictor.predict();
                                    if (predictedPoints.size() > 0) {
                                        tempPath = buildPath(predictedPoints, lastPoints, pendingRect);
                                        if (tempPath != null) {
                                            // Put anti-alias margin around the freshly calculated prediction stroke
                                            int margin = 1 + Math.round(0.5F * paint2Ptr[0].getStrokeWidth());
                                            pendingRect.inset(-margin, -margin);
                                            renderRect.union(pendingRect);

                                            // Persist the prediction in the front layer
                                            if (DEBUG_LEVEL == 2) {
                                                paint2Ptr[0].setColor(complement);
                                                frontLayer.canvas.drawPath(tempPath, paint2Ptr[0]);
                                            }

                                            // Copy the real strokes into the back layer
                                            frontLayer.drawInto(backLayer.canvas, renderRect);

                                            // Add the prediction as a temporary stroke in the back layer
                                            if (DEBUG_LEVEL == 1) {
                                                paint2Ptr[0].setColor(complement);
                                            }
                                            backLayer.canvas.drawPath(tempPath, paint2Ptr[0]);
                                        }
                                    }
                                }
                            }
                        }
                        renderRect.union(pendingRect);

                        // With the fix, rotation is read and applied on the second frame after
                        // each surface change, since surfaceChanged resets the counter; otherwise
                        // rotation stays 0 and the surface is marked fixed on every frame.
                        if (needsRotationFix) {
                            if (renderCounter == 2) {
                                displayRotation = DisplayUtils.getDisplayRotation(this);
                                DisplayUtils.setDisplayRotation(this, displayRotation);
                                DisplayUtils.setFixedRotation(surface, true);
                            }
                        } else {
                            DisplayUtils.setFixedRotation(surface, true);
                        }

                        // Map the render rect into surface coordinates before locking it.
                        Rect replaceRect = DisplayUtils.rotateRect(renderRect, displayRotation, getWidth(), getHeight());
                        try {
                            canvas = surface.lockCanvas(replaceRect);
                        } catch (Throwable t) {
                            TagLogger.debug(String.format("========= renderedRect = {%d,%d,%d,%d} rotatedRect= = {%d,%d,%d,%d}, displayRotation=%d screen:{%d,%d} mDoRenderCounter=%d ",
                                    renderRect.left,
                                    renderRect.top,
                                    renderRect.right,
                                    renderRect.bottom,
                                    replaceRect.left,
                                    replaceRect.top,
                                    replaceRect.right,
                                    replaceRect.bottom,
                                    displayRotation,
                                    getWidth(),
                                    getHeight(), renderCounter), t);
                        }
                        if (canvas == null) {
                            // Nothing reached the screen; repaint this area on the next frame.
                            pendingRect.union(renderRect);
                            renderPending = false;
                            return;
                        }
                        DisplayUtils.rotateCanvas(canvas, displayRotation, getWidth(), getHeight());
                        final long t2 = System.nanoTime();
                        // Render from the backLayer when it holds predictions.
                        if (backLayer != null && !pendingRect.isEmpty()) {
                            backLayer.drawInto(canvas, renderRect);
                        } else {
                            frontLayer.drawInto(canvas, renderRect);
                        }
                    } else {
                        // no draw buffer, draw the strokes straight onto the surface
                        canvas = surface.lockCanvas(renderRect);
                        final long t2 = System.nanoTime();
                        canvas.drawPath(tempPath, paint2Ptr[0]);
                    }
                    final long t3 = System.nanoTime();
                } else if (!pendingRect.isEmpty()) {
                    // No new path, but earlier predictions must still be removed
                    Rect replaceRect = DisplayUtils.rotateRect(pendingRect, displayRotation, getWidth(), getHeight());
                    canvas = surface.lockCanvas(replaceRect);
                    DisplayUtils.rotateCanvas(canvas, displayRotation, getWidth(), getHeight());
                    final long t2 = System.nanoTime();
                    // Re-draw the pending rectangle from our drawing buffer onto the screen, removing the prediction
                    frontLayer.drawInto(canvas, pendingRect);
                    pendingRect.setEmpty();
                }
            } else {
                // A null dirty rect locks the whole surface.
                canvas = surface.lockCanvas(null);

                final long t1 = System.nanoTime();
                fullRedrawNeeded = false; // any further changes will accumulate in the draw buffer
                // SRC mode replaces every pixel with transparent, which a normal blend of a
                // transparent color would not do.
                canvas.drawColor(0x00000000, PorterDuff.Mode.SRC);
                if (frontLayer != null) frontLayer.clearRect(null);
                if (backLayer != null) backLayer.clearRect(null);
                // Emptied so the next invalidateArea starts a new dirty area.
                dirtyArea.setEmpty();
            }
            final long t4 = System.nanoTime();
        } catch (Surface.OutOfResourcesException ex) {
            TagLogger.verbose(ex, "Error:");
            renderPending = false;
            return;
        } finally {
            // Runs on every exit, including when an exception escapes, so a locked canvas is
            // always posted.
            if (canvas != null) {
                surface.unlockCanvasAndPost(canvas);
            }
        }
        renderPending = false;
    }

    private static List<StrokePoint> toPoints(StrokeBuilder.StrokeSegment segment) {
        // Needs at least two (x, y) pairs; a trailing odd float is ignored by the loop bound.
        if (segment != null && !segment.isEmpty()) {
            float[] points = segment.points;
            if (points.length >= 4) {
                int numPoints = points.length / 2;
                List<StrokePoint> out = new ArrayList<>();
                // Spreads the segment's duration evenly: three points from 100 to 130 get deltaT
                // 10 and timestamps 110, 120 and 130. Pressure is fixed at 1.0.
                long deltaT = (segment.endTime - segment.startTime) / numPoints;
                long timeStamp = segment.startTime;
                timeStamp += deltaT;
                // points holds sequential (x, y) pairs
                for (int i = 0; i < points.length - 1; i += 2) {
                    StrokePoint p = new StrokePoint(timeStamp, points[i], points[i + 1], 1.0F);
                    out.add(p);

                    timeStamp += deltaT;
                }
                return out;
            }
        }

        return null;
    }

    /**
     * Builds a polyline from the last real point through each predicted point. inRect starts as a
     * 1x1 pixel rectangle at the start point and grows to take in each rounded predicted point.
     * Empty or null input clears inRect and returns null.
     */
    private static Path buildPath(List<StrokePoint> predictedPoints, List<StrokePoint> lastPoints, Rect inRect) {
        if (predictedPoints != null && lastPoints != null && !predictedPoints.isEmpty() && !lastPoints.isEmpty()) {
            Path pathPredict = new Path();

            // Start with the latest non-predicted point
            StrokePoint newPoint = lastPoints.get(lastPoints.size() - 1);
            pathPredict.moveTo(newPoint.x, newPoint.y);

            if (inRect != null) {
                int left = Math.round(newPoint.x);
                int top = Math.round(newPoint.y);
                inRect.set(left, top, 1 + left, 1 + top);
            }

            for (StrokePoint point : predictedPoints) {
                pathPredict.lineTo(point.x, point.y);
                if (inRect != null) inRect.union(Math.round(point.x), Math.round(point.y));
            }

            return pathPredict;
        } else {
            if (inRect != null) inRect.setEmpty();
            return null;
        }
    }

    private void scheduleRender() {
        // While a render is pending, later calls rely on dirtyArea having grown instead of posting
        // again.
        if (renderPending) return;

        renderPending = true;

        lastRenderTime = System.nanoTime();

        // The render runs later from the view's message queue, not inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                renderOverlay();
            }
        });
    }

    private void applyPredictionTarget(int targetMs) {
        if (predictor != null) {
            predictor.setTarget(targetMs);
            currentPredictionTarget = targetMs;
        }
    }

    public static void setNextDebugLevel(Context context) {
        // Cycles 0, 1, 2, 0; the level is static, so it affects every overlay.
        DEBUG_LEVEL = (DEBUG_LEVEL + 1) % 3;

        switch (DEBUG_LEVEL) {
            case 0:
                Toast.makeText(context, "DEBUG_LEVEL = 0 (OFF)", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW AND PERSIST PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public static void setNextPredictionLevel(Context context) {
        // Steps by 5 and wraps at 60: 25, 30, ..., 55, 0, 5. Running overlays pick it up on their
        // next invalidateArea.
        PREDICTION_TARGET = (PREDICTION_TARGET + 5) % 60;
        Toast.makeText(context, "PREDICTION_TARGET = " + PREDICTION_TARGET, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null area marks the whole view dirty. When the model is not ready, pending dirt is
     * dropped; if something is drawn, one full clear is scheduled, and if not, the call goes on to
     * mark the area.
     */
    public void invalidateArea(RectF area) {
        if (currentPredictionTarget != PREDICTION_TARGET) {
            applyPredictionTarget(PREDICTION_TARGET);
        }

        // Quick, pre-emptive check for dirtiness, so that the layout can rapidly complete.
        if (area == null && dirtyArea.isEmpty() && overlayEmpty)
            return;

        if (!strokeModel.isReady()) {
            dirtyArea.setEmpty();

            // Clear the overlay once when the stroke model is not ready.
            if (!overlayEmpty) {
                overlayEmpty = true;
                fullRedrawNeeded = true;
                scheduleRender();
                return;
            }
        }

        overlayEmpty = false;

        if (area == null) {
            dirtyArea.set(0.0F, 0.0F, getWidth(), getHeight());
        } else if (dirtyArea.isEmpty()) {
            // The first area is copied, and later ones widen the bounds until the render runs.
            dirtyArea.set(area);
        } else {
            dirtyArea.union(area);
        }

        scheduleRender();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Zero sizes are ignored. Resetting the counter and rotation makes renderOverlay detect
     * rotation again. When draw buffers are supported, both are created once and resized to the
     * new surface on each change, and then a render is scheduled.
     */
    @Override
    synchronized public void surfaceChanged(SurfaceHolder holder, int format,
                                            int width, int height) {
        Surface surface = holder.getSurface();
        if (surface == null || width <= 0 || height <= 0) return;

        // Start in the default state. Later, in render, we will detect the display rotation.
        this.renderCounter = 0;
        this.displayRotation = 0;

        if (DisplayUtils.supportsDrawBuffer(this.getContext())) {
            // Draw into off-screen buffers, which also lets us render predictions.
            DisplayUtils.setFixedRotation(surface, false);

            if (frontLayer == null)
                frontLayer = new ZeroLatencyDrawBuffer();
            frontLayer.initBuffer(width, height);
            if (backLayer == null)
                backLayer = new ZeroLatencyDrawBuffer();
            backLayer.initBuffer(width, height);
        }

        scheduleRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
