/*
 * Lets the user select ink on the current page, move and scale the selection with touch gestures,
 * and write the result back to the page model. A selection starts either from freehand points
 * gathered through addPoint and closed by finishFreehandSelection, or from a rectangle around
 * given strokes in selectElements. beginDrag and onTouch then drive a gesture matrix, which
 * adjustSelectionMatrix clamps into viewMatrix, and commit folds that into pageMatrix and the
 * model. A single stroke can also be sent to the host's recognizer and its points snapped to
 * nearby ink before commitShapeEdit replaces it. Redraw requests collect in four flags that
 * flushUpdates hands to the host in a single call.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.gesture.MotionTransformer;
import app.graphics.FloatArrayCodec;
import app.graphics.ProgressAnimation;

import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.InkTrace;
import com.evernote.eninkcontrol.model.Element2;
import com.evernote.eninkcontrol.model.LayerSet;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.SegmentedPath;
import com.evernote.eninkcontrol.model.Stroke;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import logging2.TagLogger;

public class SelectionController {

    /**
     * Recognizer output for the selected stroke. Index 0 holds the code that chooses shapeType,
     * and later entries hold integer coordinates in recognizer space that adjustShapePoints may
     * shift.
     */
    int[] shapeData;
    int shapeType;
    /**
     * Maps stroke positions into recognizer space. inverseMatrix holds its inverse, and snapPoint
     * needs both to be set, which only happens after a successful recognition.
     */
    Matrix forwardMatrix;
    private PageUpdater session;
    private LayerSet selection;
    private SegmentedPath selectionPath;
    private PURectF boundingRect;
    private PUPointF downPoint;

    private PUPointF lastPoint;
    private PURectF selectionBounds;
    private PURectF viewRect;

    private String shapeId;
    private String pendingId;

    private boolean pathMode;
    /**
     * True from reset until the first beginDrag. While it is true, reset clears the model's
     * selected items and finishDrag only commits.
     */
    private boolean pristine;

    /**
     * Set by reset and cleared by saveSelection, so only the first save after a reset passes the
     * selection's layer ids.
     */
    private boolean sendSelection;

    /**
     * Pending redraw requests, collected by each method and sent together by flushUpdates.
     */
    private boolean invalidateContent;
    private boolean invalidateView;
    private boolean invalidateOverlay;
    private boolean invalidateCache;

    /**
     * Derived from selectionMatrix by adjustSelectionMatrix: wrapped in the host's page matrices
     * and translated so the selection centre stays on the page.
     */
    private Matrix viewMatrix;
    private Matrix selectionMatrix;
    /**
     * Last selectionMatrix whose scale was within [minScale, maxScale]. adjustSelectionMatrix
     * restores it when a gesture goes past a limit.
     */
    private Matrix savedMatrix;
    /**
     * The constructor starts these at 3 and 0.3; updateScaleLimits recomputes them for each
     * selection.
     */
    private float maxScale;
    private float minScale;
    private MotionTransformer gestureDetector;

    ProgressAnimation animation;
    private boolean gestureActive;
    /**
     * System.nanoTime() at beginDrag, used by onTouch to time a tap.
     */
    private long pressTime;
    private boolean pendingTap;

    private PageViewController host;

    /**
     * Runs under the renderer's lock so drawing never sees the model half transformed.
     * adjustSelectionMatrix runs first so viewMatrix includes the last gesture step. The items are
     * transformed by pageMatrix followed by viewMatrix, and the stroke data is saved under the
     * write lock. applyTransform then folds viewMatrix into pageMatrix and resets the gesture
     * matrix to identity, so the same motion is not applied twice.
     */
    private void commit() {
        synchronized (host.strokeRenderer) {
            adjustSelectionMatrix();
            Matrix transform = new Matrix(pageMatrix);
            transform.postConcat(viewMatrix);

            float[] strokeBounds = new float[12];
            PageUpdater session = this.session;
            session.lockWrite();
            try {
                selection.setVisible(false);
                session.model.transformItems(selection, transform, strokeBounds, 0.0F);
                saveSelection();
            } finally {
                session.unlockWrite();
            }

            applyTransform(viewMatrix);
        }

        invalidateView = true;
        invalidateCache = true;
        flushUpdates();
    }

    /**
     * Limits keep the selection no smaller than a touch target and no larger than the page, and
     * always let scale 1 through. Example: bounds 100×50, halfTouchDiam 20 and scale 1 give
     * max(0.2, 0.4) = 0.4, so minScale is 0.4. A 1000×800 page gives min(10, 16) = 10, capped to a
     * maxScale of 4.
     */
    private void updateScaleLimits() {
        if (selection != null && session != null) {
            PURectF bounds = computeBounds(selection);
            this.host.computeInverseMatrix(session);
            PointF viewSize = session.model.getSize();
            PURectF rect = new PURectF(0.0F, 0.0F, viewSize.x, viewSize.y);
            selectionBounds = bounds;
            viewRect = rect;
            Matrix m = host.getPageMatrix(session);
            float halfTouchDiam = m.mapRadius(host.config.smallStrokeSize * 2);
            float scale = pageMatrix.mapRadius(1.0F);
            minScale = Math.max(0.25F, Math.max(halfTouchDiam / bounds.width(), halfTouchDiam / bounds.height()) / scale);
            minScale = Math.min(minScale, 1.0F);
            maxScale = Math.min(4.0F, Math.min(rect.width() / bounds.width(), rect.height() / bounds.height()) / scale);
            maxScale = Math.max(maxScale, 1.0F);
        } else {
            // With no selection the centre clamp in adjustSelectionMatrix is skipped.
            selectionBounds = null;
        }
    }

    /**
     * The order matters: limits first, then identity, then adjustSelectionMatrix, so viewMatrix
     * and savedMatrix match the new identity state.
     */
    private void resetSelectionMatrix() {
        updateScaleLimits();
        selectionMatrix.reset();
        adjustSelectionMatrix();
    }

    private void resetPageMatrix() {
        pageMatrix.reset();
    }

    /**
     * Only runs for one layer holding exactly one stroke whose stroke type is 0. clearShape runs
     * first, so the method returns true only when the recognizer's code maps to a nonzero
     * shapeType.
     */
    private boolean applyShapeForSelection() {
        clearShape();
        if (selection != null && selection.layers.size() == 1) {
            List items = selection.layers.get(0).getItems();
            if (items.size() == 1 && ((InkElement) items.get(0)).isStroke()) {
                InkTrace stroke = (InkTrace) items.get(0);
                if (stroke.getStrokeType() != 0) {
                    return false;
                }

                float[] positions = stroke.getPositions();
                final float pixelsSize = 256;
                PUPointF topLeft = new PUPointF(0, (float) Integer.MAX_VALUE);
                if (positions != null) {
                    Matrix matrix = new Matrix();
                    PURectF bounds = stroke.getBounds();

                    // Finds the point with the smallest y. Its initial y of Integer.MAX_VALUE
                    // makes the first point win.
                    for (int i = 0; i < positions.length - 1; i += 2) {
                        if (positions[i + 1] < topLeft.y) {
                            topLeft.set(positions[i], positions[i + 1]);
                        }
                    }

                    // Move the stroke next to (256, 256) and scale it by its size before recognition.
                    matrix.preTranslate(pixelsSize - bounds.left, pixelsSize - bounds.top);
                    // The scale is post-applied, so it also scales the translation. For a stroke
                    // 1500 wide, the factor is 0.25 and its bounds' top-left lands at (64, 64)
                    // rather than (256, 256).
                    float diag = (float) Math.max(bounds.width(), bounds.height());
                    if (diag > 1200.0F) {
                        matrix.postScale(0.25F, 0.25F);
                    } else if (diag > 600.0F) {
                        matrix.postScale(0.5F, 0.5F);
                    } else if (diag < 100.0F) {
                        matrix.postScale(2.0F, 2.0F);
                    }

                    if (!matrix.isIdentity()) {
                        matrix.mapPoints(positions);
                    }

                    // Rounds each coordinate to the nearest integer and ends the list with two -1
                    // entries.
                    int[] points = new int[positions.length + 2];

                    for (int i = 0; i < positions.length; ++i) {
                        points[i] = (int) (positions[i] + 0.5F);
                    }

                    points[positions.length] = -1;
                    points[positions.length + 1] = -1;
                    // The pool is reset before each recognition.
                    host.pagePool.reset();
                    int[] recShape = host.pagePool.recognize(points);
                    if (recShape != null) {
                        // Maps recognizer code to shapeType. Code 3 splits on recShape[1], and any
                        // unlisted code gives 0, which makes the method return false.
                        switch (recShape[0]) {
                            case 1:
                                shapeType = 6;
                                break;
                            case 2:
                                shapeType = 1;
                                break;
                            case 3:
                                if (recShape[1] == 3) {
                                    shapeType = 2;
                                } else {
                                    shapeType = 3;
                                }
                                break;
                            case 4:
                            case 5:
                                shapeType = 4;
                                break;
                            case 6:
                                shapeType = 5;
                                break;
                            default:
                                shapeType = 0;
                        }

                        // Keeps the recognizer matrix and its inverse for snapPoint and
                        // commitShapeEdit.
                        shapeData = recShape;
                        forwardMatrix = matrix;
                        inverseMatrix = new Matrix();
                        forwardMatrix.invert(inverseMatrix);
                        // Maps the bounds and the topmost point through the host's inverse matrix,
                        // then posts them with the shape type.
                        Matrix inv = this.host.computeInverseMatrix(session);
                        bounds.transform(inv, shapeBounds);
                        topLeft.transform(inv, point);
                        host.postPageContentChanged(shapeType, bounds, topLeft);
                    }
                }
            }
        }

        TagLogger.verbose(String.format("=========== setShapeForSelection: !!!!!!!!!!!!! shape=%d", shapeType));
        return shapeType != 0;
    }

    /**
     * If the gesture scale leaves [minScale, maxScale], the whole gesture matrix falls back to the
     * last accepted one, so translation and rotation also revert to that step.
     */
    private void adjustSelectionMatrix() {
        float scale = selectionMatrix.mapRadius(1.0F);
        if (scale > maxScale || scale < minScale) {
            selectionMatrix.set(savedMatrix);
        }

        // The gesture matrix is applied after the host's computeInverseMatrix result and before
        // its getPageMatrix result.
        scratchMatrix.set(selectionMatrix);
        scratchMatrix.preConcat(host.computeInverseMatrix(session));
        scratchMatrix.postConcat(host.getPageMatrix(session));
        // Only logs when the two host matrices are not inverses of each other; the result is
        // unchanged.
        Matrix inv = new Matrix();
        Matrix ms = host.computeInverseMatrix(session);
        Matrix mp = host.getPageMatrix(session);
        ms.invert(inv);
        if (!inv.equals(mp)) {
            TagLogger.verbose(String.format("=========== adjustSelectionMatrix: !inv.equals(viewToPage)"));
        }

        // Keep the centre of the selection inside the page area.
        if (selectionBounds != null) {
            // Maps the selection centre through the current page matrix and the new matrix. If the
            // centre lands outside viewRect, it is translated back onto the edge. Example: if the
            // centre maps to x = -30 with left = 0, the translation adds 30 to x.
            Matrix viewToPage = new Matrix();
            viewToPage.set(getAnimatedMatrix());
            viewToPage.postConcat(scratchMatrix);

            point[0] = selectionBounds.centerX();
            point[1] = selectionBounds.centerY();
            viewToPage.mapPoints(point);
            if (point[0] < viewRect.left) {
                scratchMatrix.postTranslate(viewRect.left - point[0], 0.0F);
            } else if (point[0] > viewRect.right) {
                scratchMatrix.postTranslate(viewRect.right - point[0], 0.0F);
            }

            if (point[1] < viewRect.top) {
                scratchMatrix.postTranslate(0.0F, viewRect.top - point[1]);
            } else if (point[1] > viewRect.bottom) {
                scratchMatrix.postTranslate(0.0F, viewRect.bottom - point[1]);
            }
        }

        // Swaps the two matrices instead of copying, so the old viewMatrix becomes the next
        // scratch buffer.
        Matrix oldmat = viewMatrix;
        viewMatrix = scratchMatrix;
        scratchMatrix = oldmat;
        savedMatrix.set(selectionMatrix);
    }

    /**
     * Takes a point in recognizer space, maps it through inverseMatrix into model space, and
     * hit-tests the model. A hit is mapped back through forwardMatrix. outPoint is changed only on
     * a hit, and the shared point array is overwritten.
     */
    private int snapPoint(float x, float y, float radiusMm, int modes, float[] outPoint) {
        point[0] = x;
        point[1] = y;
        inverseMatrix.mapPoints(point);
        DocumentModel model = session.model;
        int hitmask = model.hitTest(point[0], point[1], radiusMm, modes, outPoint);
        if (hitmask != 0) {
            point[0] = outPoint[0];
            point[1] = outPoint[1];
            forwardMatrix.mapPoints(point);
            outPoint[0] = point[0];
            outPoint[1] = point[1];
        }

        return hitmask;
    }

    /**
     * Moves recognized points onto nearby ink and returns true if any point moved.
     */
    private boolean adjustShapePoints(int[] shapeData) {
        if (shapeData != null && shapeData.length >= 3) {
            switch (shapeData[0]) {
                case 2:
                    // Uses the midpoint of the pairs at indices 2–3 and 6–7, and moves all five
                    // pairs (indices 2–11) by its snap offset. Example: (100, 100) and (200, 160)
                    // give the centre (150, 130). A snap to (155, 128) adds 5 to each x and -2 to
                    // each y, truncated to int.
                    if (shapeData[1] == 10) {
                        float cx = (shapeData[2] + shapeData[6]) / 2.0F;
                        float cy = (shapeData[3] + shapeData[7]) / 2.0F;
                        float[] snapPoint = new float[]{0.0F, 0.0F, 0.0F};
                        int hitmask = snapPoint(cx, cy, this.host.config.smallStrokeSize * 2, 0xff, snapPoint);
                        if (hitmask != 0) {
                            float dx = snapPoint[0] - cx;
                            float dy = snapPoint[1] - cy;
                            shapeData[2] = (int) (shapeData[2] + dx);
                            shapeData[4] = (int) (shapeData[4] + dx);
                            shapeData[6] = (int) (shapeData[6] + dx);
                            shapeData[8] = (int) (shapeData[8] + dx);
                            shapeData[10] = (int) (shapeData[10] + dx);
                            shapeData[3] = (int) (shapeData[3] + dy);
                            shapeData[5] = (int) (shapeData[5] + dy);
                            shapeData[7] = (int) (shapeData[7] + dy);
                            shapeData[9] = (int) (shapeData[9] + dy);
                            shapeData[11] = (int) (shapeData[11] + dy);
                            return true;
                        }
                    }
                    break;
                // A single point at indices 2–3 moves by its snap offset.
                case 3: {
                    float x = (float) shapeData[2];
                    float y = (float) shapeData[3];
                    float[] outPoint = new float[]{0.0F, 0.0F, 0.0F};
                    int hitmask = this.snapPoint(x, y, this.host.config.smallStrokeSize * 2, 0xff, outPoint);
                    if (hitmask != 0) {
                        float dx = outPoint[0] - x;
                        float dy = outPoint[1] - y;
                        shapeData[2] = (int) ((float) shapeData[2] + dx);
                        shapeData[3] = (int) ((float) shapeData[3] + dy);
                        return true;
                    }
                    break;
                }
                // Snaps the two endpoints at indices 2–5 on their own, with the radius scaled by
                // the host page matrix, and rounds each to the nearest integer. The result is true
                // if either endpoint snapped.
                case 4:
                case 6:
                    if (shapeData[1] >= 4) {
                        float[] snapPoint = new float[]{0.0F, 0.0F, 0.0F};
                        float snapRadius = this.host.config.smallStrokeSize * 2;
                        float radius = this.host.getPageMatrix(session).mapRadius((float) snapRadius);
                        boolean result = false;
                        int hitmask = this.snapPoint((float) shapeData[2], (float) shapeData[3], radius, 0xff, snapPoint);
                        if (hitmask != 0) {
                            shapeData[2] = (int) (snapPoint[0] + 0.5F);
                            shapeData[3] = (int) (snapPoint[1] + 0.5F);
                            result = true;
                        }

                        hitmask = this.snapPoint((float) shapeData[4], (float) shapeData[5], radius, 0xff, snapPoint);
                        if (hitmask != 0) {
                            shapeData[4] = (int) (snapPoint[0] + 0.5F);
                            shapeData[5] = (int) (snapPoint[1] + 0.5F);
                            result = true;
                        }

                        return result;
                    }
            }
        }

        return false;
    }

    /**
     * Returns whether a shape was set. Listeners get the empty shape notice only in that case, so
     * repeated clears post nothing.
     */
    private boolean clearShape() {
        boolean result = shapeType != 0;
        shapeType = 0;
        shapeData = null;
        forwardMatrix = null;
        inverseMatrix = null;
        if (result) {
            host.postPageContentChanged(0, null, null);
        }

        return result;
    }

    /**
     * Reads pointBuffer as flat x,y pairs. Callers treat a null result as a failed selection.
     */
    private SegmentedPath buildSegmentedPath() {
        List<PUPointF> points = new ArrayList();

        for (int i = 0; i < pointBuffer.size(); i += 2) {
            points.add(new PUPointF(pointBuffer.get(i), pointBuffer.get(i + 1)));
        }

        return SegmentedPath.fromPoints(points);
    }

    /**
     * Passes the inverse of viewMatrix along with the model timestamp and shapeId. Layer ids are
     * sent only on the first save since reset.
     */
    private void saveSelection() {
        PageUpdater session = this.session;
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        long timestamp = session.model.getTimestamp();
        String shapeId = this.shapeId;
        boolean sendSelection = this.sendSelection;
        Set<String> layerIds = sendSelection ? getSelectionIds() : null;
        session.updateStrokeData(timestamp, shapeId, sendSelection, layerIds, inverse);
        this.sendSelection = false;
    }

    /**
     * Union of every item's bounds across all layers. It is null when the selection has no items.
     */
    private PURectF computeBounds(LayerSet selection) {
        PURectF bounds = null;

        for (Element2 layer : selection.layers) {
            for (InkElement item : layer.getItems()) {
                if (bounds == null) {
                    bounds = new PURectF(item.getBounds());
                } else {
                    bounds.union(item.getBounds());
                }
            }
        }

        return bounds;
    }

    /**
     * In path mode, tests the lasso in page coordinates. Otherwise, it undoes the committed and
     * live transforms and tests a square of half-side smallStrokeSize, scaled, against the
     * selected strokes.
     */
    public boolean hitTest(int x, int y) {
        if (!hasSelection()) {
            return false;
        } else {
            if (isPathMode()) {
                point[0] = (float) x;
                point[1] = (float) y;
                host.mapPointsToPage(session, point);
                return selectionPath.contains(point[0], point[1]);
            } else {
                // Inverts pageMatrix followed by viewMatrix and applies it after the host page
                // matrix, so the touch maps back to the strokes' untransformed coordinates.
                Matrix m = new Matrix(pageMatrix);
                m.postConcat(viewMatrix);
                Matrix inv = new Matrix();
                m.invert(inv);
                m = host.getPageMatrix(session);
                m.postConcat(inv);
                point[0] = (float) x;
                point[1] = (float) y;
                m.mapPoints(point);
                float touchRadius = m.mapRadius((float) host.config.smallStrokeSize);
                PURectF rect = new PURectF(point[0] - touchRadius, point[1] - touchRadius, point[0] + touchRadius, point[1] + touchRadius);
                List<Stroke> strokes = selection.findStrokesIn(rect, false);
                return strokes != null && !strokes.isEmpty();
            }
        }
    }

    /**
     * Makes one host call for all pending flags and clears them. Nothing is posted when none is
     * set.
     */
    void flushUpdates() {
        if (invalidateContent || invalidateView || invalidateCache || invalidateOverlay) {
            host.onModelChanged(invalidateView, invalidateContent, invalidateOverlay, invalidateCache);
            invalidateView = invalidateContent = invalidateOverlay = invalidateCache = false;
        }
    }

    /**
     * Returns true only when the event is used by the selection gesture or an animation.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (!hasSelection()) {
            return false;
        } else if (isAnimating()) {
            return true;
        } else if (gestureDetector.isActive()) {
            gestureActive = true;
            // The detector writes the gesture into selectionMatrix. A result of 0 ends the
            // gesture, which is then committed.
            int result = gestureDetector.onTouchEvent(event, selectionMatrix);
            if (result == 0) {
                commit();
                // A press counts as a tap only if it is still pending and lasted under 1000 ms;
                // such a tap deselects. The interval is in nanoseconds divided by 1,000,000,
                // giving milliseconds.
                if (pendingTap) {
                    long interval = (System.nanoTime() - pressTime) / 1000000L;
                    if (interval < 1000L) {
                        reset();
                    }
                }

                pendingTap = false;
            } else {
                // Any action other than a move, or a drift over 1.5 × smallStrokeSize from the
                // press, cancels the tap. Example: a size of 10 allows 15 pixels.
                if (pendingTap) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE ||
                            Math.hypot(event.getX() - downPoint.x, event.getY() - downPoint.y) > host.config.smallStrokeSize * 1.5F) {
                        pendingTap = false;
                    }
                }

                adjustSelectionMatrix();
                invalidateOverlay = true;
                flushUpdates();
            }

            gestureActive = false;
            return true;
        } else {
            pendingTap = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A tap the host handles is only marked pending. The event is not used, so it
                    // passes on.
                    if (host.handleTapAt((int) event.getX(), (int) event.getY(), false)) {
                        pendingTap = true;
                        break;
                    }

                    // A gesture starts only on a hit inside the selection. If beginDrag refuses,
                    // the detector is reset so it does not stay active.
                    if (!host.handleTapAt((int) event.getX(), (int) event.getY(), false) &&
                            hitTest((int) event.getX(), (int) event.getY()) &&
                            gestureDetector.beginTouch(event, 15, selectionMatrix, false)) {
                        if (beginDrag((int) event.getX(), (int) event.getY())) {
                            adjustSelectionMatrix();
                            pendingTap = true;
                            return true;
                        }

                        gestureDetector.reset();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger starts a gesture without the hit test, using a different
                    // mode value.
                    if (gestureDetector.beginTouch(event, 14, selectionMatrix, false)) {
                        if (beginDrag((int) event.getX(), (int) event.getY())) {
                            adjustSelectionMatrix();
                            return true;
                        }

                        gestureDetector.reset();
                    }
            }

            return false;
        }
    }

    /**
     * Moves the lasso points, rebuilds the path and bounding rect, and appends the matrix to
     * pageMatrix. The gesture matrix then goes back to identity.
     */
    void applyTransform(Matrix matrix) {
        pointBuffer.flip();
        matrix.mapPoints(pointBuffer.data);
        selectionPath = buildSegmentedPath();
        matrix.mapRect(boundingRect);
        pageMatrix.postConcat(matrix);
        resetSelectionMatrix();
    }

    boolean restoreSelection(String shapeId, boolean lockSelection, Set<String> layerIds, Matrix pageMatrix) {
        if (hasSelection() && shapeId != null) {
            reset();
            return false;
        }
        reset();
        return false;
    }

    /**
     * Clears any prior selection, then builds a rectangular lasso from the union of the strokes'
     * bounds. The path is drawn closed; the buffer holds its four corners.
     */
    public boolean selectElements(List<Stroke> inSelection, boolean recognizeShape) {
        reset();
        if (inSelection != null && !inSelection.isEmpty()) {
            pathMode = false;
            PURectF bounds = new PURectF();

            for (Stroke stroke : inSelection) {
                bounds.union(stroke.getBounds());
            }

            strokePath.moveTo(bounds.left, bounds.bottom);
            strokePath.lineTo(bounds.left, bounds.top);
            strokePath.lineTo(bounds.right, bounds.top);
            strokePath.lineTo(bounds.right, bounds.bottom);
            strokePath.lineTo(bounds.left, bounds.bottom);
            pointBuffer.add(bounds.left, bounds.bottom);
            pointBuffer.add(bounds.left, bounds.top);
            pointBuffer.add(bounds.right, bounds.top);
            pointBuffer.add(bounds.right, bounds.bottom);
            pointBuffer.flip();
            boundingRect = new PURectF(bounds);
            selectionPath = buildSegmentedPath();
            if (selectionPath == null) {
                this.reset();
                return false;
            }

            // Under the page write lock, flushes the model and selects the strokes. An empty
            // result clears the model items and resets the controller.
            PageUpdater updater = host.getCurrentPage();
            this.session = updater;
            boolean selected = false;
            updater.lockWrite();

            try {
                updater.model.flush();
                selection = updater.model.selectStrokes(inSelection);
                if (selection != null && !selection.isEmpty()) {
                    selection.setVisible(true);
                    selected = true;
                } else {
                    selection = null;
                    updater.model.clearItems();
                    this.reset();
                }
            } finally {
                updater.unlockWrite();
            }

            if (!selected) {
                return false;
            }

            // Each new selection gets a fresh random shapeId, later passed to updateStrokeData.
            shapeId = UUID.randomUUID().toString();
            resetSelectionMatrix();
            gestureDetector.reset();
            invalidateCache = true;
            invalidateView = true;
            flushUpdates();
            if (recognizeShape) {
                applyShapeForSelection();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the touch point to page space. Only the first drag of a selection skips reselecting its
     * attachments; later drags redo it under the write lock.
     */
    public boolean beginDrag(int x, int y) {
        if (!hasSelection()) {
            return false;
        } else {
            point[0] = (float) x;
            point[1] = (float) y;
            host.mapPointsToPage(session, point);
            if (!pristine) {
                PageUpdater updater = session;
                updater.lockWrite();

                try {
                    updater.model.flush();
                    updater.model.selectAttachments(selection.collectLayerIds());
                    if (selection != null) {
                        selection.setVisible(true);
                    }
                } finally {
                    updater.unlockWrite();
                }
            }

            lastPoint.set(point[0], point[1]);
            resetSelectionMatrix();
            pristine = false;
            // Clears pristine and discards any recognized shape, so commitShapeEdit no longer
            // applies. downPoint keeps raw view coordinates for the tap slop test in onTouch.
            clearShape();
            invalidateView = true;
            invalidateCache = true;
            downPoint.set((float) x, (float) y);
            pressTime = System.nanoTime();
            flushUpdates();
            return true;
        }
    }

    /**
     * Adds one freehand lasso point, mapped to page space. The first point starts the path and
     * collapses the bounding rect onto itself, and each call sends its own content redraw.
     */
    public void addPoint(float x, float y) {
        point[0] = x;
        point[1] = y;
        host.mapPointsToPage(this.host.getCurrentPage(), point);
        x = point[0];
        y = point[1];
        if (pointBuffer.size() == 0) {
            this.strokePath.moveTo(x, y);
            this.boundingRect.set(x, y, x, y);
        }

        this.boundingRect.union(x, y);
        this.pointBuffer.add(x, y);
        this.strokePath.lineTo(x, y);
        this.invalidateContent = true;
        this.flushUpdates();
    }

    /**
     * If the selection was never dragged, clears the model's selected items first. Redraw flags
     * are set before the fields are cleared, since they read selection, pristine and the detector
     * state.
     */
    public synchronized void reset() {
        clearShape();
        if (session != null && isFresh()) {
            PageUpdater updater = this.session;
            updater.lockWrite();
            try {
                updater.model.clearItems();
            } finally {
                updater.unlockWrite();
            }
            invalidateCache = true;
        }

        if (hasSelection()) {
            invalidateView = true;
            invalidateOverlay = true;
        }

        if (gestureDetector.isActive() || !pristine || selection != null) {
            invalidateView = true;
        }

        // Marks the next save as the first one that sends layer ids. The selection is cleared
        // before resetSelectionMatrix, so the centre clamp turns off.
        session = null;
        sendSelection = true;
        gestureDetector.reset();
        pristine = true;
        shapeId = null;
        selectionPath = null;
        selection = null;
        resetPageMatrix();
        resetSelectionMatrix();
        pointBuffer.clear();
        if (!strokePath.isEmpty()) {
            strokePath.reset();
            invalidateContent = true;
        }

        this.pendingId = null;
        this.flushUpdates();
    }

    /**
     * Needs at least 6 floats (three points) to enclose an area. The path is closed back to its
     * first point before the segmented path is built.
     */
    public boolean finishFreehandSelection() {
        if (this.pointBuffer.size() < 6) {
            this.reset();
            return false;
        } else {
            this.pointBuffer.flip();
            this.strokePath.lineTo(this.pointBuffer.get(0), this.pointBuffer.get(1));
            this.selectionPath = this.buildSegmentedPath();
            if (this.selectionPath == null) {
                this.reset();
                return false;
            } else {
                // Works like selectElements but in path mode, and also calls discard on the page
                // after a non-empty selection. No shape recognition runs.
                PageUpdater session = this.host.getCurrentPage();
                this.session = session;
                this.pathMode = true;
                boolean selected = false;
                session.lockWrite();

                try {
                    session.model.flush();
                    this.selection = session.model.selectPath(this.selectionPath);
                    if (this.selection != null && !this.selection.isEmpty()) {
                        this.selection.setVisible(true);
                        session.discard();
                        selected = true;
                    } else {
                        this.selection = null;
                        session.model.clearItems();
                        this.reset();
                    }
                } finally {
                    session.unlockWrite();
                }

                if (!selected) {
                    return false;
                }

                this.shapeId = UUID.randomUUID().toString();
                this.resetSelectionMatrix();
                this.gestureDetector.reset();
                this.invalidateCache = true;
                this.invalidateView = true;
                this.flushUpdates();
                return true;
            }
        }
    }

    /**
     * Only applies to a never-dragged selection of one stroke with a recognized shape. The points
     * are snapped, and the converted stroke is transformed back through inverseMatrix before
     * replacing the source.
     */
    public boolean commitShapeEdit() {
        if (selection != null && selection.layers.size() != 0 && isFresh()) {
            List strokes = selection.layers.get(0).getItems();
            if (strokes != null && shapeType != 0 && strokes.size() == 1 && ((InkElement) strokes.get(0)).isStroke()) {
                InkTrace source = (InkTrace) strokes.get(0);
                if (shapeData != null) {
                    Stroke element = (Stroke) InkElement.asStroke(source);
                    this.adjustShapePoints(shapeData);
                    if (element.transform(shapeData, inverseMatrix)) {
                        selection.layers.get(0).replaceItem(source, element);
                        // clearShape nulls inverseMatrix, so it has to follow element.transform.
                        // pristine is cleared so commit writes the change.
                        pristine = false;
                        clearShape();
                        commit();
                        invalidateView = true;
                        invalidateCache = true;
                        flushUpdates();
                        host.requestRedraw();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true whenever a selection exists, but only resets a never-dragged one; a moved
     * selection stays.
     */
    public boolean clearSelection() {
        if (!hasSelection()) {
            return false;
        } else {
            if (isFresh()) {
                reset();
            }

            return true;
        }
    }

    /**
     * For a dragged selection, reselects its attachments and commits the update, or clears the
     * items if none are found. The strokes refresh after the lock is released.
     */
    public void finishDrag() {
        if (hasSelection()) {
            PageUpdater updater;
            if (!pristine) {
                updater = this.session;
                updater.lockWrite();

                try {
                    updater.model.flush();
                    LayerSet finalIds = updater.model.selectAttachments(selection.collectLayerIds());
                    if (finalIds != null) {
                        updater.commitUpdate(0L);
                    } else {
                        updater.model.clearItems();
                    }
                } finally {
                    updater.unlockWrite();
                    updater.refreshStrokes();
                }
            } else {
                updater = this.session;
                updater.lockWrite();

                try {
                    updater.commitUpdate(0L);
                } finally {
                    updater.unlockWrite();
                }
            }

            // Clearing pristine first keeps reset from clearing the model items just committed.
            this.pristine = false;
            this.reset();
        }
    }

    Matrix getViewMatrix() {
        return viewMatrix;
    }

    /**
     * Without an animation, this is pageMatrix. A type 1 animation that has started gives its
     * interpolated matrix, and any other type is dropped. One not yet started gives its target.
     * Each started frame asks for an overlay redraw, and the animation is dropped once it ends.
     */
    Matrix getAnimatedMatrix() {
        Matrix result = pageMatrix;
        ProgressAnimation a = this.animation;
        if (a != null) {
            if (a.hasStarted()) {
                if (a.type != 1) {
                    animation = null;
                } else {
                    result = ((MatrixAnimation) a).getInterpolatedMatrix();
                }
                if (a.hasEnded()) {
                    animation = null;
                }
                invalidateOverlay = true;
                flushUpdates();
            } else {
                result = ((MatrixAnimation) a).targetMatrix;
            }
        }

        return result;
    }

    /**
     * Writes the animated page matrix followed by viewMatrix into the given matrix.
     */
    public void getTransform(Matrix to) {
        to.set(getAnimatedMatrix());
        to.postConcat(this.getViewMatrix());
    }

    public LayerSet getSelection() {
        return selection;
    }

    /**
     * Pre-concatenation applies the animated page matrix first, then viewMatrix, then the host's
     * page inverse.
     */
    public Matrix getScreenMatrix() {
        Matrix m = host.getPageInverseMatrix();
        m.preConcat(getViewMatrix());
        m.preConcat(getAnimatedMatrix());
        return m;
    }

    public Set<String> getSelectionIds() {
        return !hasSelection() ? null : selection.collectLayerIds();
    }

    public int getShapeType() {
        return shapeType;
    }

    /**
     * Drops the shape recognized for the selection, or recognizes one when none is set.
     */
    public boolean toggleShape() {
        if (clearShape()) {
            return false;
        }
        return applyShapeForSelection();
    }

    public boolean hasSelection() {
        return selection != null;
    }

    public boolean isPathMode() {
        return pathMode;
    }

    public boolean isAnimating() {
        return animation != null;
    }

    public boolean isInteracting() {
        return hasSelection() && (gestureDetector.isActive() || gestureActive || animation != null);
    }

    public boolean isFresh() {
        return hasSelection() && pristine;
    }

    public boolean containsPoint(int x, int y) {
        return false;
    }

    /**
     * Blends the nine matrix values linearly by progress. Example: progress 0.5 of scale 1 to 2
     * gives 1.5.
     */
    class MatrixAnimation extends ProgressAnimation {

        private Matrix targetMatrix;
        private float[] startValues;
        private float[] endValues;

        public Matrix getInterpolatedMatrix() {
            float[] values = new float[9];

            for (int i = 0; i < 9; ++i) {
                values[i] = startValues[i] + (endValues[i] - startValues[i]) * progress;
            }

            Matrix result = new Matrix();
            result.setValues(values);
            return result;
        }

        protected MatrixAnimation() {
            super(0, 0L);
        }
    }

    public boolean isLocked() {
        return false;
    }

    Path strokePath = new Path();
    /**
     * Flat x,y pairs of lasso or rectangle points in page coordinates.
     */
    FloatArrayCodec pointBuffer;
    /**
     * Two-float scratch shared by several methods, so calls must not overlap.
     */
    float[] point;
    float[] shapeBounds;
    private float[] matrixValues;
    /**
     * Transforms already committed to the model, building up over commits.
     */
    private Matrix pageMatrix;
    Matrix scratchMatrix;
    Matrix inverseMatrix;

    /**
     * Every field is set before reset() runs, since reset uses the detector, the matrices,
     * pointBuffer and strokePath.
     */
    public SelectionController(PageViewController host) {
        pendingTap = false;
        downPoint = new PUPointF();
        lastPoint = new PUPointF();
        boundingRect = new PURectF();
        selectionBounds = null;
        viewRect = null;
        invalidateContent = false;
        sendSelection = false;
        invalidateView = false;
        invalidateCache = false;
        invalidateOverlay = false;
        pathMode = false;
        pristine = true;
        pendingId = null;
        shapeData = null;
        forwardMatrix = null;
        inverseMatrix = null;
        pageMatrix = new Matrix();
        viewMatrix = new Matrix();
        selectionMatrix = new Matrix();
        scratchMatrix = new Matrix();
        savedMatrix = new Matrix();
        maxScale = 3.0F;
        minScale = 0.3F;
        matrixValues = new float[9];
        gestureDetector = new MotionTransformer();
        animation = null;
        gestureActive = false;

        this.host = host;
        pointBuffer = new FloatArrayCodec(200, 200);
        point = new float[]{0.0F, 0.0F};
        shapeBounds = new float[]{0.0F, 0.0F, 0.0F, 0.0F};

        reset();
    }

}
