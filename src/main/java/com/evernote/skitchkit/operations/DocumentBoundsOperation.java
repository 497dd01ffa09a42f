/*
 * Grows a document's frame so that a given model-space rectangle fits inside it, as an undoable
 * step. The new frame is computed once, when the bounding rectangle is set, and the frame in place
 * at that moment is kept for undo. apply installs the new frame and unapply puts the old one back.
 * A null document or rectangle passed to the constructor leaves the operation with nothing to do.
 * Subclasses use the no-argument constructor and must call setDocument before setBoundingRect.
 */
package com.evernote.skitchkit.operations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;

/**
 * Updates the bounds of an DaltetroDomDocument based on the given bounding
 * rectangle.
 */
public class DocumentBoundsOperation implements UndoableOperation {

	private transient RectF boundingRect;
	private DaltetroDomDocument mDocument;
	private DaltetroDomRect mPreviousDomRect;
	private DaltetroDomRect mNewDocRect;

	public DocumentBoundsOperation(DaltetroDomDocument document, RectF bounds) {
		super();
		if (document == null || bounds == null) {
			return;
		}
		setDocument(document);
		setBoundingRect(bounds);
	}

	public DocumentBoundsOperation(DaltetroDomDocument document,
			BoundedOperation boundedOp) {
		this(document, boundedOp.getDomBounds());
	}

	public DocumentBoundsOperation() {
	}

	@Override
	public void apply() {
		if (mDocument != null && mNewDocRect != null) {
			mDocument.setFrame(mNewDocRect);
		}
	}

	/**
	 * Each side of the frame that the bounds cross moves out to the bound plus a margin of 20; for
	 * example, a frame left of 0 with a bounds left of -10 gives a new left of -30. The left and
	 * right sides move only when the largest background's width is at least the current frame
	 * width, and the top and bottom sides likewise depend on height.
	 */
	private void updateNewDocRect() {
		if (mDocument != null && boundingRect != null) {
			DaltetroDomRect docRect = mDocument.getFrame();
			RectF newRect = docRect.getRectF();
			boolean canExpandWidth, canExpandHeight;
			PointF p = mDocument.getLargestHeightWidthBackground();
			canExpandWidth = p.x >= newRect.width();
			canExpandHeight = p.y >= newRect.height();
			if (boundingRect.left < newRect.left) {
				if (canExpandWidth) {
					newRect.left = boundingRect.left;
					newRect.left = boundingRect.left - 20;
				}
			}
			if (boundingRect.top < newRect.top) {
				if (canExpandHeight) {
					newRect.top = boundingRect.top;
					newRect.top = boundingRect.top - 20;
				}
			}
			if (boundingRect.right > newRect.right) {
				if (canExpandWidth) {
					newRect.right = boundingRect.right;
					newRect.right = boundingRect.right + 20;
				}
			}
			if (boundingRect.bottom > newRect.bottom) {
				if (canExpandHeight) {
					newRect.bottom = boundingRect.bottom;

					newRect.bottom = boundingRect.bottom + 20;
				}
			}
			mNewDocRect = new DaltetroDomRect(newRect);
			this.mPreviousDomRect = docRect;
		}
	}

	/**
	 * @return the bounds
	 */
	public RectF getBoundingRect() {
		return boundingRect;
	}

	/**
	 * @return the document
	 */
	protected DaltetroDomDocument getDocument() {
		return mDocument;
	}

	/**
	 * @param bounds
	 *            the bounds to set
	 */
	public void setBoundingRect(RectF bounds) {
		this.boundingRect = bounds;
		// Because the frame is recomputed here, a rectangle set before any document yields no new
		// frame, and apply then does nothing.
		updateNewDocRect();
	}

	/**
	 * @param document
	 *            the document to set
	 */
	protected void setDocument(DaltetroDomDocument document) {
		mDocument = document;
	}

	@Override
	public void unapply() {
		if (mDocument != null && boundingRect != null) {
			mDocument.setFrame(mPreviousDomRect);
		}
	}

	@Override
	public String getAnalyticsString() {
		return null;
	}

	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}

	@Override
	public boolean shouldResetToDefaultTool() {
		return true;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return true;
	}
}
