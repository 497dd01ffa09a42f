/*
 * Holds the editing state of a drawing canvas and notifies observers when it changes. That state
 * covers the selected tool, color, size, text style, stamp and sign, the open document, the undo
 * and redo stacks, and the model-to-view matrix used for zoom and pan. Most setters call
 * setChanged and notifyObservers; tool switches pass a ToolChangeEvent and full-screen text
 * toggles pass an EditingTextEvent. Transient fields are null or zero after deserialization.
 * setupFromContext rebuilds the preferences, resource factory and measurer, and
 * setScreenWidthAndHeight rebuilds the transform. The last tool, last color and marker use are
 * kept in the default SharedPreferences.
 */
package app.canvas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.evernote.skitchkit.models.traversal.DaltetroDomElementMeasurer;
import com.evernote.skitchkit.operations.UndoableOperation;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.VectorSignPackLoader;

import java.io.Serializable;
import java.util.Observable;
import java.util.Stack;
import java.util.Vector;

import app.daltetro.AnalyticsEvent;
import app.daltetro.AnalyticsTracker;
import app.daltetro.DaltetroNames;

import logging2.TagLogger;

import app.canvas.events.EditingTextEvent;
import app.canvas.events.ToolChangeEvent;

import daltetro.style.ColorPreset;
import daltetro.style.DocumentScaler;
import daltetro.style.DocumentSizes;
import daltetro.style.Size2;
import daltetro.style.Sizes;
import daltetro.style.ToolType;

import daltetro.transform.FitMatrix;

import app.stamp.StampCollection;
import app.stamp.StampPackLoader;
import app.stamp.StampRenderer;

public class CanvasModel extends Observable implements Serializable {

	/**
	 * These are multipliers on the fit scale: initTransform multiplies them by mModeScaleFactor,
	 * so pinch zoom ranges from a quarter of to four times the fitted size.
	 */
	public static final float SCALE_FACTOR_MAX = 4f;
	public static final float SCALE_FACTOR_MIN = .25f;
	public static final float SCROLL_FACTOR_MIN = .02f;
	
	/**
	 * addOperationToUndoStack pushes onto the undo stack and empties the redo stack. Undo moves
	 * the top entry to redo after unapply, and redo moves it back after apply. Both stacks stay
	 * null when the no-argument constructor is used, until setUndoStack and setRedoStack are
	 * called.
	 */
	private Stack<UndoableOperation> mUndoStack, mRedoStack;
	
	/**
	 * Read in pixels from resources. initTransform subtracts the whole padding from each screen
	 * dimension and shifts by half, which leaves half the padding on each side.
	 */
	private int mFramePadding;
	
	/**
	 * The previous tool is set only by setCurrentToolAndSavePreviouslySelected and cleared by
	 * setCurrentlySelectedTool. A non-null value therefore marks a temporary switch that
	 * removeActiveNode can revert.
	 */
	private ToolType mCurrentlySelectedTool, mPreviouslySelectedTool;
	
	/**
	 * When true, setActiveNode and setDefaultToolAfterMark leave the current tool alone.
	 */
	private boolean mToolLocked;
	
	private ColorPreset mCurrentlySelectedColor;
	
	private DaltetroDomStamp mCurrentlySelectedStamp;
	
	private transient StampPackLoader stampPackLoader;
	
	private transient VectorSignPackLoader vectorSignPackLoader;
	
	private transient Sizes resourceFactory;
	
	private transient DaltetroDomElementMeasurer sizeMeasurer;
	
	private Size2 mCurrentSize;
	
	private DaltetroTextStyle mCurTextStyle;
	
	private DaltetroDomDocument mDocument;
	
	/**
	 * These are zero until setScreenWidthAndHeight runs, and setDocument skips building the
	 * transform while either is zero.
	 */
	private transient int screenWidth, screenHeight;
	
	/**
	 * This is the scale of the freshly fitted matrix. It is the baseline for the zoom limits and
	 * for converting sizes when the document has no content scale factor.
	 */
	private float mModeScaleFactor;
	
	private float mMaxScaleFactor;
	
	private float mMinScaleFactor;
	
	private boolean mUpscaleAllowed;
	
	private transient FitMatrix modelToViewTransform;
	
	private transient AnalyticsTracker markupTracker;

	private boolean mEducateAboutPanTool;

	private transient SharedPreferences preferences;

	/**
	 * These sign flags are plain values set by editSign and signMode. They are serialized and do
	 * not notify observers.
	 */
	private boolean isEditSign = false;
	private boolean signMode = false;
	private DaltetroDomSign mCurrentlySign;

	private transient boolean editingTextFullScreen;

	/**
	 * The active node is transient, like the full-screen text flag, so neither survives
	 * serialization.
	 */
	private transient DaltetroDomNode activeNode;
	
	public CanvasModel() {
		
		
		
	}

	/**
	 * Returns YELLOW for MARKER until setCurrentlySelectedTool has once stored true under
	 * "last_highlight_pref". Every other tool gets the color saved by saveCurrentColor.
	 */
	private ColorPreset defaultColorForTool(ToolType type) {
		// This whole thing is a hack so we can make marker default to yellow when you
		// haven't used it before.
		boolean isHighlighterOn = preferences.getBoolean("last_highlight_pref", false);
		if (type.equals(ToolType.MARKER) && !isHighlighterOn) {
            return ColorPreset.YELLOW;
        }

		// Otherwise use the last color you used
        return getLastCurrentColor();
	}

    private ToolType loadLastTool() {
		// Reads the name written by saveCurrentTool, falling back to ARROW's string when nothing
		// is saved.
		return ToolType.fromString(preferences.getString("last_tool", ToolType.ARROW.toString()));
	}

	/**
	 * Gets the tool that was selected before the last call to setCurrentToolAndSavePreviouslySelected.
	 */
	private ToolType getPreviouslySelectedTool() {
		return mPreviouslySelectedTool;
	}

    private void reportMissingTracker() {
        TagLogger.verbose("Markup tracker missing");
    }

    /**
     * Worked example: a 1080x1920 screen with 40 padding gives a 1040x1880 target. The fitted
     * matrix is shifted by 20,20 so the document sits inside the padded frame. If it fits at scale
     * 0.5, zoom is limited to 0.125 through 2.0. With no document, a default FitMatrix is created
     * and the scale limits keep their old values.
     */
    private void initTransform(int screenWidth, int screenHeight) {

		int targetWidth = screenWidth - mFramePadding;
		int targetHeight = screenHeight - mFramePadding;

		if (mDocument == null) {
            modelToViewTransform = new FitMatrix();
        } else {
            modelToViewTransform = new FitMatrix(targetHeight, targetWidth, mDocument,
                    mUpscaleAllowed);
            modelToViewTransform.postTranslate(mFramePadding / 2, mFramePadding / 2);
            mModeScaleFactor = modelToViewTransform.getScale();
            mMinScaleFactor = mModeScaleFactor * SCALE_FACTOR_MIN;
            mMaxScaleFactor = mModeScaleFactor * SCALE_FACTOR_MAX;
        }

	}
	
	/**
	 * Allows a horizontal pan only while the document edge on the side being exposed lies beyond
	 * the frame. The shift is the smaller of dx and the overhang. Example: frame.left 20, content
	 * left -100, dx 50 gives an overhang of 120, so it moves 50. With dx 200 it moves 120, which
	 * stops the left edge at 20.
	 */
	private void constrainHorizontal(float dx, Rect frame, RectF contentRect) {
		// If the proposed rect is not hitting the edges of
		// the actual frame, then you can do whatever you want horizontally
		final float left = contentRect.left;
		final float right = contentRect.right;
		
		// When the content lies fully inside the frame, this returns without translating, so a
		// small document cannot be dragged at all.
		if ((left > frame.left) && (right < frame.right)) {
			return;
		}
		
		if ((dx > 0) && (left < frame.left)) {
			float discrepancy = frame.left - left;
			if (Math.abs(discrepancy) > Math.abs(dx)) {
				modelToViewTransform.postTranslate(dx, 0);
			} else {
					modelToViewTransform.postTranslate(discrepancy, 0);
			}
		} else if (dx < 0) {
			if (right > frame.right) {
				float discrepancy = right - frame.right;
				if (Math.abs(discrepancy) > Math.abs(dx)) {
					modelToViewTransform.postTranslate(dx, 0);
				} else {
					modelToViewTransform.postTranslate(-discrepancy, 0);
				}
			}
		}
	}
	
	/**
	 * This mirrors constrainHorizontal for the vertical axis. Example: frame.top 20, content top
	 * -30, dy 10 gives an overhang of 50, so it moves 10. With dy 80 it moves 50 and the top lands
	 * on the frame.
	 */
	private void constrainVertical(float dy, Rect frame, RectF contentRect) {
		// If the proposed rect is not hitting the edges of
		// the actual frame, then you can do whatever you want vertically
		final float top = contentRect.top;
		final float bottom = contentRect.bottom;
		
		if ((top > frame.top) && (bottom < frame.bottom)) {
			return;
		}
		
		if ((dy > 0) && (top < frame.top)) {
			float discrepancy = frame.top - top;
			if (Math.abs(dy) > Math.abs(discrepancy)) {
				modelToViewTransform.postTranslate(0, discrepancy);
			} else {
				modelToViewTransform.postTranslate(0, dy);
			}
		} else if (dy < 0) {
			if (bottom > frame.bottom) {
				float discrepancy = bottom - frame.bottom;
				if (Math.abs(dy) > Math.abs(discrepancy)) {
					modelToViewTransform.postTranslate(0, -discrepancy);
				} else {
					modelToViewTransform.postTranslate(0, dy);
				}
			}
		}
	}
	
	/**
	 * Logs an object_create event only when the operation supplies an analytics string. A missing
	 * tracker is logged instead. Clearing the redo stack means redo cannot replay operations from
	 * a branch that a new edit replaced.
	 */
	public void addOperationToUndoStack(UndoableOperation uop) {
		String analyticsString = uop.getAnalyticsString();
		if (analyticsString != null && markupTracker != null) {
			markupTracker.trackEvent(new AnalyticsEvent("canvas", "object_create", analyticsString));
		} else if (markupTracker == null) {
            reportMissingTracker();
        }
		
		mUndoStack.add(uop);
		// Adding a new operation means you should get
		// rid of the redo stack
		mRedoStack.removeAllElements();
		
		setChanged();
		notifyObservers();
	}
	
	public void editSign(boolean editSign) {
		this.isEditSign  = editSign;
	}
	
	public DaltetroDomNode getActiveNode() {
		return activeNode;
	}

	/**
	 * These values are in model units, taken from the resource factory for the current size. The
	 * matrix-adjusted variants convert them to screen units.
	 */
	public float getCornerRadius() {
		return resourceFactory.cornerRadius(mCurrentSize);
	}

	public DaltetroDomSign getCurrentSign() {
		return mCurrentlySign;
	}

	public Size2 getCurrentSize() {
		return mCurrentSize;
	}

	public DaltetroDomStamp getCurrentStamp() {
		return mCurrentlySelectedStamp;
	}
	
	public DaltetroTextStyle getCurrentTextStyle() {
		return mCurTextStyle;
	}

	public ColorPreset getCurrentlySelectedColor() {
		return mCurrentlySelectedColor;
	}
	
	public ToolType getCurrentlySelectedTool() {
		return mCurrentlySelectedTool;
	}

	public DaltetroDomDocument getDocument() {
		return mDocument;
	}
	
	public float getFontSize() {
		return resourceFactory.textSize(mCurrentSize);
	}

	public float getFramePadding() {
		return mFramePadding;
	}

	/**
	 * Returns PINK when nothing is saved. valueOf throws IllegalArgumentException if the stored
	 * text names no ColorPreset constant.
	 */
	public ColorPreset getLastCurrentColor() {

		final String name = preferences.getString("last_color", null);
		return (name != null) ? ColorPreset.valueOf(name) : ColorPreset.PINK;
	}

	public float getLineWidth() {
		return resourceFactory.lineWidth(mCurrentSize);
	}

	public AnalyticsTracker getMarkupTracker() {
		return markupTracker;
	}
	
	public float getMatrixAdjustedCornerRadius() {
		float radius = getCornerRadius();
		return radius * getScaleFactor();
	}

	/**
	 * Once the document has a content scale factor, the size is multiplied by the current scale.
	 * Otherwise it is multiplied by current scale over fit scale, times the aspect ratio. Example:
	 * fit 0.5, zoomed to 1.0, aspect 1 gives a factor of 2, so text size 20 becomes 40.
	 */
	public float getMatrixAdjustedFontSize() {
		
		float size = resourceFactory.textSize(mCurrentSize);
        return size *
                (mDocument != null && mDocument.getContentScaleFactor() != null ?
                        getScaleFactor() :
                        (getScaleFactor() / mModeScaleFactor) *
                                modelToViewTransform.getAspectRatio());
	}
	
	public float getMatrixAdjustedLineWidth() {

		float width = resourceFactory.lineWidth(mCurrentSize);
        return width *
                (mDocument != null && mDocument.getContentScaleFactor() != null ?
                        getScaleFactor() :
                        (getScaleFactor() / mModeScaleFactor) *
                                modelToViewTransform.getAspectRatio());
	}
	
	/**
	 * Uses the default rect's width for both sides, so the result is always square. The renderer
	 * argument is not read.
	 */
	public DaltetroDomRect getMatrixAdjustedStampSize(StampRenderer renderer) {
		
		DaltetroDomRect rect = resourceFactory.getDefaultRect();
		float dim = rect.getWidth();
		dim = dim * (mDocument != null && mDocument.getContentScaleFactor() != null ? getScaleFactor() : (getScaleFactor()/mModeScaleFactor)
				* modelToViewTransform.getAspectRatio());
		rect.setWidth(dim);
		rect.setHeight(dim);
		
		return rect;
	}
	
	public float getMatrixAdjustedToolArrowSize() {
		float width = resourceFactory.toolArrowSize(mCurrentSize);
		return width * (mDocument != null && mDocument.getContentScaleFactor() != null ? getScaleFactor() : (getScaleFactor()/mModeScaleFactor)
				* modelToViewTransform.getAspectRatio());
	}

	public float getMaxScaleFactor() {
		return mMaxScaleFactor;
	}

	public float getMinScaleFactor() {
		return mMinScaleFactor;
	}

	public FitMatrix getModelToViewTransform() {
		return modelToViewTransform;
	}

	public Stack<UndoableOperation> getRedoStack() {
		return mRedoStack;
	}
	
	public Sizes getResourceFactory() {
		return resourceFactory;
	}
	
	/**
	 * Returns 0 when there is no transform. Every matrix-adjusted size then becomes 0, and zoom
	 * rejects any scale because 0 lies below the minimum.
	 */
	public float getScaleFactor() {
		
		if (modelToViewTransform != null) {
			return modelToViewTransform.getScale();
		}
		
		return 0;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
	public VectorSignPackLoader getSignPackLoader() {
		return vectorSignPackLoader;
	}
	
	public StampPackLoader getStampPackLoader() {
		return stampPackLoader;
	}
	
	public DaltetroDomRect getStampSize(StampRenderer renderer) {
		return resourceFactory.getDefaultRect();
	}
	
	public float getToolArrowSize() {
		return resourceFactory.toolArrowSize(mCurrentSize);
	}

	public Stack<UndoableOperation> getUndoStack() {
		return mUndoStack;
	}
	
	/**
	 * Writes the inverse into a new matrix, so callers can map view coordinates back to the
	 * document without altering the shared transform.
	 */
	public FitMatrix getViewToModelTransform() {
		FitMatrix transform = new FitMatrix();
		modelToViewTransform.invert(transform);
		return transform;
	}
	
	public boolean hasActiveNode() {
		return (activeNode != null);
	}
	
	public boolean hasShapeRecognition() {
		return preferences.getBoolean("shaperecognition", true);
	}
	
	public boolean hasWetInk() {
		return preferences.getBoolean("wetink", true);
	}
	
	public boolean isArrowBackwards() {
		return preferences.getBoolean("head_first", false);
	}

	public boolean isCropping() {
		return getCurrentlySelectedTool() == ToolType.CROP;
	}

	/**
	 * Returns true if the view is in sign editing mode.
	 */
	public boolean isEditSign() {
		return isEditSign;
	}
	
	public boolean isEditingTextFullScreen() {
		return editingTextFullScreen;
	}
	
	/**
	 * With PAN selected, any node can be moved. Otherwise only Text nodes with the TEXT tool and
	 * Stamp nodes with the STAMP tool qualify, matched by the node's type string.
	 */
	public boolean isNodeTranslatable(DaltetroDomNode node) {
		
		if (mCurrentlySelectedTool == ToolType.PAN) {
            return true;
        }
		
		// If it's a text node and you have the text tool, it's ok
		if (node.getType().equals("Text")
				&& (getCurrentlySelectedTool() == ToolType.TEXT)) {
			return true;
		} else // if it's a stamp node and you have the stamp tool, it's ok
			if (node.getType().equals("Stamp")
					&& (getCurrentlySelectedTool() == ToolType.STAMP)) {
				return true;
			}
		
		return false;
	}
	
	public boolean isSignMode() {
		return signMode;
	}

	public boolean isToolLocked() {
		return mToolLocked;
	}

	public boolean isUpscaleAllowed() {
		return mUpscaleAllowed;
	}
	
	/**
	 * Notifies observers that the model has changed.
	 */
	public void notifyChanged(){
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Reapplies the newest undone operation and returns it to the undo stack. A null entry is
	 * dropped without notifying observers.
	 */
	public void redoLastOperation() {
		
		if (!mRedoStack.isEmpty()) {
			final UndoableOperation uop = mRedoStack.pop();
			
			if (uop != null) {
				uop.apply();
				mUndoStack.add(uop);

				setChanged();
				notifyObservers();
			}
		}
		
	}
	
	/**
	 * If setActiveNode switched to PAN and recorded a previous tool, that tool is restored. The
	 * restore goes through setCurrentlySelectedTool, which clears the record and notifies with a
	 * ToolChangeEvent.
	 */
	public void removeActiveNode() {
		activeNode = null;
		if (mPreviouslySelectedTool != null) {
          // active node and previous tool were set in setActiveNode
            // set them back
            setCurrentToolToPreviouslySelectedTool();
        } else {
            // backup case in case above logic breaks down
            setChanged();
            notifyObservers();
        }
        
	}

	public void saveCurrentColor() {
		if (mCurrentlySelectedColor != null) {
			// Stores the enum name so that getLastCurrentColor can read it back with valueOf.
			preferences.edit().putString("last_color", mCurrentlySelectedColor.toString()).apply();
		}
	}

	public void saveCurrentTool() {
		if (mCurrentlySelectedTool != null) {
			preferences.edit().putString("last_tool", mCurrentlySelectedTool.toString()).apply();
		}
	}
	
	/**
	 * Sets the active node, which is the node that you're currently editing.
	 */
	public void setActiveNode(DaltetroDomNode node) {
		// Passing null is the same as calling removeActiveNode.
		if (node == null) {
			removeActiveNode();
			return;
		}
		
		activeNode = node;
		
		// Loads the node's color and measured size into the model, so the tool controls show the
		// node's values. This needs sizeMeasurer, which setupFromContext creates.
		ColorPreset color = node.getColor();
		node.acceptVisitor(sizeMeasurer);
		Size2 size = sizeMeasurer.getSize();

		if (color != null) {
			mCurrentlySelectedColor = color;
		} else if (mCurrentlySelectedColor == null) {
			// Fall back to pink when neither the node nor the model has a color
			mCurrentlySelectedColor = ColorPreset.PINK;
		}
        
        if (size != null) {
			mCurrentSize = size;
		} else {
			mCurrentSize = Size2.LARGE;
		}
     
		// Switches to PAN and remembers the old tool, so removeActiveNode can restore it.
		// Observers then get the ToolChangeEvent followed by a plain notification.
		if(!isToolLocked() && mCurrentlySelectedTool != ToolType.PAN) {
			setCurrentToolAndSavePreviouslySelected(ToolType.PAN);			
		}
		
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Runs DocumentScaler only when the document lacks a content scale factor. It uses the fit
	 * scale and aspect ratio, so call it after the transform has been initialized.
	 */
	public void setContentScaleFactorIfNeeded() {
		if (mDocument != null && mDocument.getContentScaleFactor() == null) {
			new DocumentScaler(getResourceFactory().getResources(), mModeScaleFactor, modelToViewTransform.getAspectRatio())
				.scaleDocument(mDocument);
		}
	}

	public void setCurrentSign(DaltetroDomSign sign){
		mCurrentlySign = sign;
	}

	public void setCurrentStamp(DaltetroDomStamp currentStamp) {
		mCurrentlySelectedStamp = currentStamp;
		
		setChanged();
		notifyObservers();
	}
	
	public void setCurrentTextStyle(DaltetroTextStyle mCurTextStyle) {
		this.mCurTextStyle = mCurTextStyle;
		
		if (markupTracker != null) {
			String trackerString = new DaltetroNames().textStyleName(this);
			markupTracker.trackEvent(new AnalyticsEvent("canvas", "object_interact", trackerString));
		} else {
            reportMissingTracker();
        }
	}

	public void setCurrentToolAndSavePreviouslySelected(ToolType newTool) {		
		// Calling this again with the current tool does nothing. Example: ARROW to PAN records
		// ARROW; a second PAN call keeps ARROW rather than recording PAN.
		if (newTool != mCurrentlySelectedTool){
			mPreviouslySelectedTool = mCurrentlySelectedTool;

			ToolChangeEvent event = new ToolChangeEvent();
			event.newTool = newTool;
			event.oldTool = mCurrentlySelectedTool;
			mCurrentlySelectedTool = newTool;

			setChanged();
			notifyObservers(event);
		}		
	}

	/**
	 * Logs, and changes nothing, when no previous tool was recorded.
	 */
	public void setCurrentToolToPreviouslySelectedTool() {
		if (mPreviouslySelectedTool != null) {
			setCurrentlySelectedTool(getPreviouslySelectedTool());
		} else {
			TagLogger.verbose("setCurrentToolToPreviouslySelectedTool was called when mPreviouslySelectedTool was null");
		}
	}

	/**
	 * Ignores null and does not notify; setCurrentlySelectedColorNotify does the same but also
	 * notifies observers.
	 */
	public void setCurrentlySelectedColor(ColorPreset color) {
		if (color == null) {
            return;
        }

		mCurrentlySelectedColor = color;
	}
	
	public void setCurrentlySelectedColorNotify(ColorPreset color) {
      if (color == null) {
          return;
      }
	  mCurrentlySelectedColor  = color;
	  setChanged();
	  notifyObservers();
	}

	/**
	 * The argument must not be null, because equals is called on it. Choosing MARKER stores the
	 * flag that stops defaultColorForTool forcing yellow. Clearing the previous tool keeps a later
	 * removeActiveNode from overriding this explicit choice.
	 */
	public void setCurrentlySelectedTool(ToolType currentlySelectedTool) {
		if (currentlySelectedTool.equals(ToolType.MARKER)) {
            preferences.edit().putBoolean("last_highlight_pref", true).apply();
        }

		ToolChangeEvent event = new ToolChangeEvent();
		event.newTool = currentlySelectedTool;
		event.oldTool = mCurrentlySelectedTool;

		mCurrentlySelectedTool = currentlySelectedTool;
		mPreviouslySelectedTool = null;

		setChanged();
		notifyObservers(event);
	}

	public void setDefaultToolAfterMark() {
		// With shouldAutoSelectMoveAfterMark returning false as shown, this leaves the tool
		// unchanged.
		if (shouldAutoSelectMoveAfterMark() && !isToolLocked()){
            setCurrentlySelectedTool(ToolType.PAN);
        }
	}
	
	/**
	 * Refits the document to the screen, discarding any zoom and pan.
	 */
	public void setDefaultZoomLevel() {
		initTransform(screenWidth,  screenHeight);
		setChanged();
		notifyObservers();
	}
	
	public void setDocument(DaltetroDomDocument document) {
		mDocument = document;
		// A null document is stored, but then the method returns without notifying observers.
		if ((mDocument == null)) {
            return;
        }
		// Only set up the transform once the screen size is known.
		if (screenWidth != 0 && screenHeight != 0) {
            initTransform(screenWidth, screenHeight);
        }
		// If we open a blank page while the pixelator or the crop tool is active,
		// reset the tool to the arrow.
		if (document.hasEmptyBackground() && ((mCurrentlySelectedTool == ToolType.PIXELATOR)
                || isCropping())) {
            mCurrentlySelectedTool = ToolType.ARROW;
        }

		// Let the resource factory size things relative to the new document.
		if ((resourceFactory != null) && (resourceFactory instanceof DocumentSizes)) {
			DocumentSizes docSizes = (DocumentSizes) resourceFactory;
			docSizes.setDocument(document);
		}
		
		setChanged();
		notifyObservers();
	}

	public void setEditingTextFullScreen(boolean editingTextFullScreen) {
		this.editingTextFullScreen = editingTextFullScreen;
		EditingTextEvent event = new EditingTextEvent();
		event.editTextFullScreen = editingTextFullScreen;
		setChanged();
		notifyObservers(event);
		 
	}

	public void setEducateAboutPanTool(boolean educateAboutPanning) {
    
		mEducateAboutPanTool = educateAboutPanning;
		setChanged();
		notifyObservers();
		
	}
	
	public void setRedoStack(Stack<UndoableOperation> redoStack) {
		this.mRedoStack = redoStack;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Also passes the factory to the measurer, so that sizes measured in setActiveNode match those
	 * used in drawing.
	 */
	public void setResourceFactory(Sizes factory) {
		this.resourceFactory = factory;
		if (sizeMeasurer != null) {
            sizeMeasurer.setResourceFactory(factory);
        }
	}
	
	public void setScreenWidthAndHeight(int width, int height) {
		// If the screen already has this width and height,
		// there's no need to do anything
		if ((width != screenWidth) || (height != screenHeight)) {
			screenWidth = width;
			screenHeight = height;

			// Re initialize the fit matrix dimensions.
			initTransform(screenWidth, screenHeight);

			setChanged();
			notifyObservers();
		}
	}
	
	public void setSignPackLoader(VectorSignPackLoader loader) {
		this.vectorSignPackLoader = loader;
	}
	
	public void setSize(Size2 size){
		mCurrentSize = size;
	}
	
	/**
	 * When no stamp is chosen, the first stamp of the first pack is selected. Any exception, such
	 * as an empty pack list, is printed and ignored, and the stamp stays null.
	 */
	public void setStampPackLoader(StampPackLoader loader) {
		this.stampPackLoader = loader;
		try {
          // If you haven't set a stamp, set the default to the first one
            // in the first pack.
            if (mCurrentlySelectedStamp == null) {
              java.util.List<StampCollection> packs = loader.loadPacks();
                this.setCurrentStamp((DaltetroDomStamp) packs.get(0).getStampsInPack().get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public void setToolLocked(boolean toolLocked) {
		mToolLocked = toolLocked;
	}
	
	public void setTracker(AnalyticsTracker tracker) {
		this.markupTracker = tracker;
	}

	public void setUndoStack(Stack<UndoableOperation> undoStack) {
		this.mUndoStack = undoStack;
		setChanged();
		notifyObservers();
	}
	
	public void setUpscaleAllowed(boolean upscale) {
		
		mUpscaleAllowed = upscale;
		
	}
	
	public void setWetInk(boolean wetInk) {
		preferences.edit().putBoolean("wetink", wetInk).apply();
		setChanged();
		notifyObservers();
	}

	public void setupFromContext(Context context) {
		// Preferences must be assigned first, because loadLastTool and defaultColorForTool read
		// them. The measurer is built on the same factory that the model keeps.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		mFramePadding = context.getResources().getDimensionPixelOffset(R.dimen.document_frame_padding);
		mCurrentlySelectedTool = loadLastTool();
		mCurrentlySelectedColor = defaultColorForTool(mCurrentlySelectedTool);
		
		// If a document is already set, pass it to the new factory.
        DocumentSizes resourceFactory = new DocumentSizes(context);
		if (mDocument != null) {
            resourceFactory.setDocument(mDocument);
        }

		this.resourceFactory = resourceFactory;
		sizeMeasurer = new DaltetroDomElementMeasurer(resourceFactory);
	}
	
	public boolean shouldAutoSelectMoveAfterMark() {
		return false;
	}

	public boolean shouldEducateAboutPanTool() {
		return mEducateAboutPanTool;
	}
	
	public void signMode(boolean signMode){
		this.signMode = signMode;
	}
	
	/**
	 * Does nothing when there is no transform. Otherwise the document must be set, because its
	 * frame is mapped into view space. Both axes are checked against that rect as it stood before
	 * either translation.
	 */
	public void translate(float dx, float dy) {

		if (modelToViewTransform == null) {
            return;
        }

		// Use the frame padding to define the frame rect
		final Rect defaultRect = new Rect(mFramePadding/2, 
				mFramePadding/2, 
				(screenWidth - mFramePadding/2), 
				(screenHeight - mFramePadding/2));
		
		final RectF currentRect = new RectF(getDocument().getFrame().getRectF());
		modelToViewTransform.mapRect(currentRect);

		constrainHorizontal(dx, defaultRect, currentRect);
		constrainVertical(dy, defaultRect, currentRect);
		
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Reverses the newest operation and moves it to the redo stack. A null entry is dropped
	 * without notifying observers.
	 */
	public void undoLastOperation() {
		
		if (!mUndoStack.isEmpty()) {
			final UndoableOperation uop = mUndoStack.pop();
			
			if (uop != null) {
				uop.unapply();
				mRedoStack.add(uop);

				setChanged();
				notifyObservers();
			}
			
		}
		
	}
	
	public void updateContextualPopupView() {
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Does nothing when there is no transform, and needs a document whenever a transform exists.
	 */
	public void zoom(float sx, float px, float py) {

		if (modelToViewTransform == null) {
            return;
        }
		
		if (markupTracker != null) {
			markupTracker.trackEvent(new AnalyticsEvent("document", "doc_change", "pinch_zoom"));
		} else {
            reportMissingTracker();
        }
		
		final RectF proposedRect = new RectF(getDocument().getFrame().getRectF());
		modelToViewTransform.mapRect(proposedRect);
		
		final Rect defaultRect = new Rect(mFramePadding/2, 
				mFramePadding/2, 
				(screenWidth - mFramePadding/2), 
				(screenHeight - mFramePadding/2));

		// Don't let the matrix scale beyond the min and max values
		if ((getScaleFactor() * sx <= mMaxScaleFactor) && (getScaleFactor() * sx >= mMinScaleFactor)) {
			modelToViewTransform.postScale(sx, sx, px, py);
		}
		
		final RectF currentRect = new RectF(getDocument().getFrame().getRectF());
		modelToViewTransform.mapRect(currentRect);
		
		// When the scaled document is narrower than the frame, it is centered horizontally.
		// Example: left gap 10, right gap 50, average 30; it moves right by 20, leaving 30 on each
		// side.
		if ((currentRect.left > defaultRect.left) && (currentRect.right < defaultRect.right)) {

			final float rightDisp = defaultRect.right - currentRect.right;
			final float leftDisp = currentRect.left - defaultRect.left;
			final float safeValue = (rightDisp + leftDisp)/2f;
			
			if (rightDisp > leftDisp) {
				
				modelToViewTransform.postTranslate(Math.abs(rightDisp - safeValue), 0);
				
			} else {
				
				modelToViewTransform.postTranslate(-Math.abs(leftDisp - safeValue), 0);
			}
			
		} else {
			// Constrain horizontally: move the document by the smaller discrepancy
			// between the frame and the document edge, to the left or to the right.
			final float aVal = Math.min(Math.abs(currentRect.right - defaultRect.right),
					Math.abs(defaultRect.left - currentRect.left));
			
			if (currentRect.left > defaultRect.left) {
				
				modelToViewTransform.postTranslate(-aVal, 0);
				
			} else if (currentRect.right < defaultRect.right) {
				
				modelToViewTransform.postTranslate(aVal, 0);
			}
			
		}
		
		// Vertical centering mirrors the horizontal case, but these branches notify observers and
		// return early.
		if ((currentRect.bottom < defaultRect.bottom) && (currentRect.top > defaultRect.top)) {

			final float topDisp = currentRect.top - defaultRect.top;
			final float bottomDisp = defaultRect.bottom - currentRect.bottom;
			final float safeValue = (topDisp + bottomDisp)/2f;
			
			if (bottomDisp > topDisp) {
				
				modelToViewTransform.postTranslate(0, Math.abs(bottomDisp - safeValue));
				
				setChanged();
				notifyObservers();
				
				return;
				
			} else {
				
				modelToViewTransform.postTranslate(0, -Math.abs(topDisp - safeValue));
				
				setChanged();
				notifyObservers();
				
				return;
			}
			
		} else {
			
			final float aVal = Math.min(Math.abs(currentRect.top - defaultRect.top), 
					Math.abs(defaultRect.bottom - currentRect.bottom));
			
			if (currentRect.top > defaultRect.top) {
				
				modelToViewTransform.postTranslate(0, -aVal);
				
			} else if (currentRect.bottom < defaultRect.bottom) {
				
				modelToViewTransform.postTranslate(0, aVal);
			}
			
		}
		
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Unlike the no-argument constructor, this one creates both stacks, a default transform, LARGE
	 * size and BUBBLE_TEXT style. It then reads preferences and resources, and creates the
	 * analytics tracker last.
	 */
	public CanvasModel(Context context) {
		this();

		mUndoStack = new Stack<UndoableOperation>();
		mRedoStack = new Stack<UndoableOperation>();
		
		modelToViewTransform = new FitMatrix();
		
		mCurrentSize = Size2.LARGE;
		
		mCurTextStyle = DaltetroTextStyle.BUBBLE_TEXT;
		
		
		setupFromContext(context);
		
		markupTracker = new AnalyticsTracker(context, "APP_ID_PLACEHOLDER");
	}

	/**
	 * Returns a fixed 750 whatever the "wetink" preference says.
	 */
	public long getWetInkDryingTime() {
		return 750;
	}
}
