/*
 * Turns a finished on-screen drawing object into the UndoableOperation that commits it.
 * produceOperation clears the result field and lets the object call back the visit or execute
 * method matching its type, which stores its operation in that field. Methods for new shapes first
 * hit-test a point through selectDocumentAt, which sets the shared document and view-to-model
 * matrix fields that the operation constructor then reads; edits of wrapped nodes skip this step.
 * setPageSource must be called before use, and setStampLoader before the text operations that take
 * the loader.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.markup.DocumentView;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.ActiveCustomStamp;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveGroup;
import com.evernote.skitchkit.views.active.ActiveLine;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import com.evernote.skitchkit.views.active.ActivePolygon;
import com.evernote.skitchkit.views.active.ActiveRoundedRect;
import com.evernote.skitchkit.views.active.ActiveSign;
import com.evernote.skitchkit.views.active.ActiveStamp;
import com.evernote.skitchkit.views.active.ActiveWrappedText;
import com.evernote.skitchkit.views.active.ActiveTextNode;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveWrappedArrow;
import com.evernote.skitchkit.views.active.BoundingBoxTool;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.PixelatorTool;
import com.evernote.skitchkit.views.active.StampTextEditor;
import com.evernote.skitchkit.views.active.StraightLine;
import com.evernote.skitchkit.views.active.wetpen.WetPenStroke;
import daltetro.render.PaintCanvasRenderer;
import daltetro.transform.FitMatrix;

public class OperationCreator implements ToolVisitor {

    /**
     * Source of the pages: hit-testing, the per-page documents and the per-page matrices all come
     * from here, and while it is null produceOperation returns null.
     */
    private DocumentView pageSource;
    private PaintCanvasRenderer stampLoader;

    private FitMatrix viewToModelMatrix;

    /**
     * Result slot written by the visitor methods and returned by produceOperation.
     */
    private UndoableOperation operation;
    /**
     * The document and viewToModelMatrix fields keep the values from the last selectDocumentAt
     * call, including across produceOperation calls.
     */
    private DaltetroDomDocument document;
    private DaltetroActiveDrawingView drawingView;

    public OperationCreator(DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    private void createTextOperation(DaltetroDomText wrappedNode) {
        operation = new AddTextOperation(wrappedNode, document, stampLoader);
    }

    /**
     * One page index picks both the document and its matrix, so the two always belong to the same
     * page.
     */
    private void selectDocumentAt(float x, float y) {
        int pageIndex = pageSource.findHitIndex(x, y);
        document = pageSource.getDocumentAt(pageIndex);
        viewToModelMatrix = pageSource.getPageNode(pageIndex);
    }

    /**
     * The stamp's frame is mapped from model to view space, and its top-left corner picks the
     * page.
     */
    private void selectDocumentForStamp(DaltetroDomStamp wrappedNode, ActiveStamp activeStamp) {
        DaltetroDomRect frame = wrappedNode.getFrame();
        Matrix m = activeStamp.getModelToViewMatrix();
        RectF rect = frame.getRectF();
        m.mapRect(rect);
        selectDocumentAt(rect.left, rect.top);
    }

    @Override
    public void visitFreehand(ActiveEllipse activeEllipse) {
        PointF touch = activeEllipse.getFirstTouch();
        selectDocumentAt(touch.x, touch.y);
        operation = new EllipseOperation(activeEllipse, viewToModelMatrix, document);
    }

    @Override
    public void visitWetPen(WetPenStroke wetPenStroke) {
        operation = new StartDryingOperation(wetPenStroke, drawingView);
    }

    @Override
    public void visitArrow(ActiveWrappedArrow activeArrow) {
        // A null document is passed, so the base DocumentBoundsOperation computes no new frame and
        // apply changes only the arrow.
        operation = new ArrowTransformOperation(activeArrow, null);
    }

    @Override
    public void visitLine(StraightLine straightLine) {
        // The line's start point chooses the page.
        DaltetroDomPoint endPoint = straightLine.getStartPoint();
        selectDocumentAt(endPoint.getX(), endPoint.getY());
        operation = new LineOperation(straightLine, viewToModelMatrix, document);
    }

    @Override
    public void execute(ActiveTextNode activeTextNode) {
        DaltetroDomText text = activeTextNode.getWrappedNode();
        DaltetroDomPoint origin = activeTextNode.getViewOrigin();
        selectDocumentAt(origin.getX(), origin.getY());
        // A text node already in the chosen document is being edited; otherwise it is new and gets
        // added.
        if (document.containsNode(text)) {
            operation = new EditTextOperation(activeTextNode, drawingView);
        } else {
            createTextOperation(activeTextNode.getWrappedNode());
        }
    }

    @Override
    public void visitNoop(ActiveNode nooperationActiveObject) {
        // do nothing
    }

    @Override
    public void visitLineEdit(ActiveLine lineEditActiveObject) {
        operation = new LineEditOperation(lineEditActiveObject);
    }

    @Override
    public void visitRectangle(BoundingBoxTool rectangle) {
        PointF touch = rectangle.getFirstTouch();
        selectDocumentAt(touch.x, touch.y);
        operation = new RectangleOperation(rectangle, viewToModelMatrix, document);
    }

    @Override
    public UndoableOperation produceOperation(ActiveNode activeNode) {
        if (activeNode == null) {
            return null;
        }
        // The field is cleared before the page-source check and the dispatch, so visitors that set
        // nothing (noop, crop, pixelator, or a path with fewer than two coordinates) return null
        // instead of an older result.
        operation = null;
        if (pageSource == null) {
            return null;
        }
        activeNode.acceptProducerVisitor(this);
        return operation;
    }

    @Override
    public UndoableOperation createStampOperation(DaltetroDomStamp stamp, String text, Integer color) {
        return new StampTailOperation(stamp, text, color);
    }

    @Override
    public UndoableOperation createNodeOperation(DaltetroDomNode node) {
        // The search starts at the page hit at (0, 0) and walks forward until a page contains the
        // node; if none does, the document last examined is used.
        int index = pageSource.findHitIndex(0, 0);
        DaltetroDomDocument doc = pageSource.getDocumentAt(index);
        while (!doc.containsNode(node) && (++index < pageSource.getPageCount())) {
            doc = pageSource.getDocumentAt(index);
        }
        return new RemoveNodeOperation(doc, node);
    }

    @Override
    public void visitGroup(ActivePolygon activePolygon) {
        operation = new PolygonEditOperation(activePolygon);
    }

    @Override
    public void visitEllipseEdit(com.evernote.skitchkit.views.active.ActiveWrappedEllipse ellipse) {
        operation = new EllipseEditOperation(ellipse);
    }

    @Override
    public void visitRectangleDraw(ActiveRoundedRect activeRoundedRect) {
        PointF touch = activeRoundedRect.getFirstTouch();
        selectDocumentAt(touch.x, touch.y);
        operation = new RoundRectOperation(activeRoundedRect, viewToModelMatrix, document);
    }

    @Override
    public void visitGroupSelection(ActiveGroup activeGroup) {
        operation = new BatchOperation(activeGroup.getActiveNodes(), this);
    }

    public void setPageSource(DocumentView pageSource) {
        this.pageSource = pageSource;
    }

    public void setStampLoader(PaintCanvasRenderer stampLoader) {
        this.stampLoader = stampLoader;
    }

    @Override
    public void execute(ActiveWrappedText activeText) {
        DaltetroDomPoint origin = activeText.getOrigin();
        // An IllegalArgumentException from the page lookup or from building the resize turns into
        // a removal operation for the wrapped node.
        try {
            selectDocumentAt(origin.getX(), origin.getY());
            operation = new ResizeTextOperation(activeText, null, stampLoader);
        } catch (IllegalArgumentException e) {
            operation = createNodeOperation(activeText.getWrappedNode());
        }
    }

    @Override
    public void execute(ActiveVector activeVector) {
        operation = new PathEditOperation(activeVector);
    }

    @Override
    public void execute(ActiveArrow activeArrow) {
        // The arrow's end point picks the page when that point is visible; otherwise the start
        // point does.
        PointF loc = new PointF(activeArrow.getEndX(), activeArrow.getEndY());
        if (!pageSource.isPointVisible(loc)) {
            loc.set(activeArrow.getStartX(), activeArrow.getStartY());
        }
        selectDocumentAt(loc.x, loc.y);
        operation = new ArrowCreateOperation(activeArrow, viewToModelMatrix, document);

    }

    @Override
    public void execute(ActiveNodeBase activeNode) {
        float[] points = activeNode.getEnumerablePath().getPoints();
        // A path with fewer than two coordinates has no first point, so no operation is made and
        // produceOperation returns null.
        if (points == null || points.length < 2) {
            return;
        }
        selectDocumentAt(points[0], points[1]);
        operation = new AddMarkerOperation(activeNode, viewToModelMatrix, document);
    }

    @Override
    public void execute(ActiveStamp activeStamp) {
        selectDocumentForStamp(activeStamp.getWrappedNode(), activeStamp);
        ResizeStampOperation op = new ResizeStampOperation(activeStamp, document);
        op.setExpandingCanvas(false);
        operation = op;
    }

    @Override
    public void execute(ActiveCustomStamp activeCustomStamp) {
        DaltetroDomRect frame = activeCustomStamp.getFrame();
        selectDocumentAt(frame.getX(), frame.getY());
        operation = new StampOperation(activeCustomStamp, viewToModelMatrix, document, drawingView.getSketchState()
                .getStampPackLoader());
    }

    @Override
    public void execute(StampTextEditor stampTextEditor) {
        selectDocumentForStamp(stampTextEditor.getWrappedNode(), stampTextEditor);
        operation = new ChangeStampTextOperation(stampTextEditor, document);
    }

    @Override
    public void execute(CropTool cropTool) {

    }

    @Override
    public void execute(PixelatorTool pixelatorTool) {

    }

    @Override
    public void execute(ActiveSign activeSign) {
        // Negative center coordinates are clamped to 0, so a center at (-5, 120) is hit-tested at
        // (0, 120).
        float x = activeSign.sign.getCenterX(), y = activeSign.sign.getCenterY();
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        int finalDocIndex = -1;
        boolean isLastDoc = false;
        int currentDocIndex = -1;
        // Two hit tests run, one at the clamped x with the second entry of getPoints() as y and
        // one at the clamped center; an exception leaves the matching index at -1.
        try {
            currentDocIndex = pageSource.findHitIndex(x, activeSign.sign.getPoints()[1]);
            finalDocIndex = pageSource.findHitIndex(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the first test found a page, the sign is put on the center's page, or on the first
        // test's page when the center test failed. If the first test failed, no page is selected,
        // so the document and matrix from the previous selection are used and true is passed for
        // isLastDoc.
        if (currentDocIndex != -1) {
            if (finalDocIndex == -1) {
                activeSign.sign.setCurPage(currentDocIndex);
                selectDocumentAt(x, activeSign.sign.getPoints()[1]);
            } else {
                activeSign.sign.setCurPage(finalDocIndex);
                selectDocumentAt(x, y);
            }
        } else {
            isLastDoc = true;
        }
        operation = new SignOperation(activeSign, viewToModelMatrix, document, isLastDoc);
    }

    @Override
    public void execute(TranslateExistingSignView activeSign) {
        float x = activeSign.mDomSign.getCenterX(), y = activeSign.mDomSign.getCenterY();
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // The sign's current page is read before the move, which gives the document the sign
        // leaves.
        DaltetroDomDocument oldDoc = pageSource.getDocumentAt(activeSign.mDomSign.getCurPage());
        int currentDocIndex = -1;
        int finalDocIndex = -1;
        try {
            currentDocIndex = pageSource.findHitIndex(x, activeSign.mDomSign.getPoints()[1]);
            finalDocIndex = pageSource.findHitIndex(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int newPageIndex = finalDocIndex;
        boolean isLastDoc = false;

        // Page choice follows the same rules as for a new sign; when the first hit test fails,
        // page index 0 is passed with isLastDoc set and no new page is selected.
        if (currentDocIndex != -1) {
            if (finalDocIndex == -1) {
                newPageIndex = currentDocIndex;
                selectDocumentAt(x, activeSign.mDomSign.getPoints()[1]);
            } else {
                selectDocumentAt(x, y);
            }
        } else {
            newPageIndex = 0;
            isLastDoc = true;
        }
        operation = new TranslateSignOperation(activeSign, viewToModelMatrix, oldDoc, document, newPageIndex, isLastDoc);
    }
}
