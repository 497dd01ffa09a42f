package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import app.canvas.CanvasModel;
import bitmaputil.SerializablePair;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.views.active.CropTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An undo/redo operation representing a crop
 */
public class CropOperation implements UndoableOperation {

    // The document we are working on
    private DaltetroDomDocument mDocument;
    // The frame we are cropping to
    private DaltetroDomRect mNewFrame;
    // The old frame, what we revert to on undo
    private DaltetroDomRect mOldFrame;
    // true if the crop changes a frame that is large enough
    private boolean mShouldApply;
    // The old and new crop rects of each background bitmap
    private Map<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>> mBitmapsToOldFrameNewFrame;
    // The state of the view
    private transient CanvasModel viewState;


    /**
     * All frames and crops are computed here; apply and unapply only set them. A null state throws
     * NullPointerException with the given message.
     */
    public CropOperation(CropTool tool, CanvasModel state) {
        Objects.requireNonNull(state, "view state or resources can not be null");

        this.viewState = state;
        mDocument = viewState.getDocument();
        // Without a document, mNewFrame stays null and mShouldApply false; apply then only
        // restores the previous tool.
        if (mDocument == null) {
            return;
        }

        mBitmapsToOldFrameNewFrame = new HashMap<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>>();

        mOldFrame = mDocument.getFrame();
        RectF frame = tool.getCropRect();
        Matrix viewToModel = viewState.getViewToModelTransform();

        // mapRect writes into the rect it is given, so a copy is mapped and the tool's rect stays
        // as it was.
        RectF modelRect = new RectF(frame);
        viewToModel.mapRect(modelRect);


        // A crop wholly outside leaves mNewFrame null and the bitmap map empty. Apply then changes
        // nothing, and the crop is kept off the backstack.
        if (isOutside(mOldFrame, modelRect)) {
            return;
        }

        // the new frame must lie within the old one, so we clamp
        clampFrame(mOldFrame, modelRect);
        mNewFrame = new DaltetroDomRect(modelRect);
        viewState.setContentScaleFactorIfNeeded();
        // The new frame's area decides: 8 by 12 is 96, under 100, so the crop is not applied.
        // Neither is one that rounds to the current frame.
        if (mNewFrame.getHeight() * mNewFrame.getWidth() < 100.0F
                || mOldFrame.roundedEquals(modelRect)) {
            mShouldApply = false;
        } else {
            mShouldApply = true;
        }
        clampBitmapCrops(modelRect);
    }

    /**
     * Clamps the frame to the total, fixing any inverted edges
     *
     * @param total the total we clamp against
     * @param frame the frame we clamp
     */
    private void clampFrame(DaltetroDomRect total, RectF frame) {
        RectF total_rect = total.getRectF();
        if (frame.right > total_rect.right) {
            frame.right = total_rect.right;
        }

        if (frame.left < total_rect.left) {
            frame.left = total_rect.left;
        }

        if (frame.bottom > total_rect.bottom) {
            frame.bottom = total_rect.bottom;
        }

        if (frame.top < total_rect.top) {
            frame.top = total_rect.top;
        }

        // Edges are first pulled inside total, then an inverted pair collapses: left 80, right 20
        // becomes left 20, a zero width.
        if (frame.left > frame.right) {
            frame.left = frame.right;
        }

        if (frame.top > frame.bottom) {
            frame.top = frame.bottom;
        }
    }

    /**
     * @param outer The frame of the document we are cropping
     * @param t     The new frame we want to apply
     * @return true if t is completely outside of outer
     */
    private boolean isOutside(DaltetroDomRect outer, RectF t) {
        Rect r1 = outer.getRect();

        // Touching edges count as inside: with outer bottom 100, t.top 100 is not outside. Outer
        // is read as an integer Rect.
        return t.top > r1.bottom ||
                t.left > r1.right ||
                t.right < r1.left ||
                t.bottom < r1.top;
    }

    /**
     * Records the old and new crop rect of every background bitmap so we can restore them properly
     *
     * @param frame the frame we are cropping to
     */
    private void clampBitmapCrops(RectF frame) {
        if (mDocument.getBackgroundLayer() != null) {
            for (DaltetroDomNode node : mDocument.getBackgroundLayer().getChildren()) {
                // Every child of the background layer must be a DaltetroDomBitmap; the cast throws
                // ClassCastException otherwise.
                DaltetroDomBitmap bitmap = (DaltetroDomBitmap) node;
                DaltetroDomRect oldCrop = bitmap.getCropRect();
                // With no crop yet, the new crop is the frame clamped to the bitmap's frame. The
                // old value stays null, and unapply sets that null back.
                if (oldCrop == null) {
                    RectF oldFrame = new RectF(frame);
                    clampFrame(bitmap.getFrame(), oldFrame);
                    DaltetroDomRect newCrop = new DaltetroDomRect(oldFrame);
                    SerializablePair<DaltetroDomRect, DaltetroDomRect> oldAndNew = new SerializablePair<DaltetroDomRect, DaltetroDomRect>(oldCrop, newCrop);
                    mBitmapsToOldFrameNewFrame.put(bitmap, oldAndNew);
                } else {
                    // Each edge of an existing crop is only pulled in to the frame; edges already
                    // inside stay where they are.
                    RectF rect = oldCrop.getRectF();
                    if (rect.left < frame.left) {
                        rect.left = frame.left;
                    }
                    if (rect.top < frame.top) {
                        rect.top = frame.top;
                    }
                    if (rect.bottom > frame.bottom) {
                        rect.bottom = frame.bottom;
                    }

                    if (rect.right > frame.right) {
                        rect.right = frame.right;
                    }

                    DaltetroDomRect newCrop = new DaltetroDomRect(rect);
                    SerializablePair<DaltetroDomRect, DaltetroDomRect> oldAndNew = new SerializablePair<DaltetroDomRect, DaltetroDomRect>(oldCrop, newCrop);
                    mBitmapsToOldFrameNewFrame.put(bitmap, oldAndNew);
                }
            }
        }
    }

    @Override
    public void apply() {
        if (viewState != null && mDocument != null && mNewFrame != null && mShouldApply) {
            mDocument.setFrame(mNewFrame);
            viewState.setDocument(mDocument);
            for (Map.Entry<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>> whatToDraw : mBitmapsToOldFrameNewFrame.entrySet()) {
                DaltetroDomRect whatToSet = whatToDraw.getValue().second;
                whatToDraw.getKey().setCropRect(whatToSet);
            }
        }
        // Runs even when nothing was applied, so an ignored crop still returns to the previous
        // tool.
        viewState.setCurrentToolToPreviouslySelectedTool();
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public void unapply() {
        // Does not check mShouldApply; it restores mOldFrame and every recorded old crop.
        if (viewState != null && mDocument != null && mOldFrame != null) {
            mDocument.setFrame(mOldFrame);
            viewState.setDocument(mDocument);
            for (Map.Entry<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>> whatToDraw : mBitmapsToOldFrameNewFrame.entrySet()) {
                DaltetroDomRect whatToSet = whatToDraw.getValue().first;
                whatToDraw.getKey().setCropRect(whatToSet);
            }
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
