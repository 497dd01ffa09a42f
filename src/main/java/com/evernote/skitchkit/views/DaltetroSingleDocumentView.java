/*
 * Single-document editor built on a GestureOverlayView. A DaltetroDocumentView draws the document,
 * a DaltetroActiveDrawingView above it receives touches, and an overlay frame and a contextual
 * popup sit on top. Touches on the drawing view come back through onTouch, are offered to the
 * gesture overlay first, then to the move and pan detectors, and reach the ink handler only when
 * no pan was seen; all of these report to one CanvasGestureListener. The CanvasModel given to
 * setViewState is shared by the document view, drawing view, popup and touch listener, and it is
 * observed so the popup can get a stamp renderer.
 */
package com.evernote.skitchkit.views;

import app.canvas.CanvasModel;
import app.gesture2.InkTouchHandler;
import app.gesture2.MoveGestureDetector;
import app.gesture2.PanGestureDetector;
import app.markup.NodeGestureListener;
import bitmaputil.BitmapUtils;
import bitmaputil.ThreadRegistry;
import daltetro.hittest.DaltetroHitDetector;
import app.stamp.StampRenderer;
import daltetro.style.ToolType;
import daltetro.transform.FitMatrix;
import touch.CanvasGestureListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;

import java.util.Observable;
import java.util.Observer;

public class DaltetroSingleDocumentView extends GestureOverlayView implements Observer, View.OnTouchListener {

	private DaltetroDocumentView documentView;
	private DaltetroActiveDrawingView activeDrawingView;
	private NodeGestureListener listener;
	private ContextualPopupView popupView;
	private CanvasGestureListener touchManager;
	private DaltetroHitDetector hitDetector;
	private InkTouchHandler touchHandler;
	private CanvasModel viewState;
	private PanGestureDetector gestureDetector;
	private MoveGestureDetector gestureTracker;
	private GestureLibrary gestureLibrary;

	private boolean dispatchingTouch;

	public DaltetroSingleDocumentView(Context context) {
		super(context);
		initViews();
		initTouchHandlers();
	}

	public DaltetroSingleDocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initTouchHandlers();
	}

	public DaltetroSingleDocumentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		initTouchHandlers();
	}

	/**
	 * Must run after initViews, because it hands the drawing view, hit detector and popup to the
	 * listener; the secondary listener is still null here until setListener supplies one.
	 */
	private void initTouchHandlers() {
		touchManager = new CanvasGestureListener();
		touchManager.setDrawingView(activeDrawingView);
		touchManager.setToolHandler(hitDetector);
		touchManager.setSecondaryListener(listener);
		touchManager.setPopupView(popupView);
		gestureDetector = new PanGestureDetector(getContext(), touchManager);
		touchHandler = new InkTouchHandler(getContext(), touchManager);
		gestureTracker = new MoveGestureDetector();
		gestureTracker.setListener(touchManager);

	}

	/**
	 * Inits a daltetro view with the options to execute a gesture over the view
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// Children are added as document, drawing view, overlay frame and popup, so each later one
		// draws above the earlier ones.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		documentView = new DaltetroDocumentView(getContext());
		documentView.setLayoutParams(lp);
		addView(documentView);
		documentView.getRenderer().setShadowEnabled(true);

		FrameLayout overlayLayout = new FrameLayout(getContext());
		overlayLayout.setLayoutParams(lp);

		activeDrawingView = new DaltetroActiveDrawingView(getContext());
		activeDrawingView.setLayoutParams(lp);
		activeDrawingView.setFrameLayout(overlayLayout);
		activeDrawingView.setDocView(this);
		addView(activeDrawingView);
		addView(overlayLayout);

		// Loads the gesture library from a raw resource and hides the overlay's own gesture
		// strokes.
		gestureLibrary = GestureLibraries.fromRawResource(getContext(), R.raw.gestures);
		gestureLibrary.load();
		setGestureVisible(false);

		// Add contextual popup view
		popupView = new ContextualPopupView(getContext());
		popupView.setOperationProducer(activeDrawingView.getOperationProducer());
		lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupView.setLayoutParams(lp);
		addView(popupView);

		hitDetector = new DaltetroHitDetector();
		activeDrawingView.setHitDetector(hitDetector);

		// Sends touches on the drawing view back to this view's onTouch, because
		// onInterceptTouchEvent never intercepts.
		activeDrawingView.setOnTouchListener(this);
	}

	/**
	 * Renders an image of the current document as a bitmap
	 * @return bitmap of the document
	 */
	@SuppressLint("WrongCall")
	public Bitmap renderToBitmap() {
		// Returns null without a view state. Resetting the zoom and clearing the selection change
		// the live state, not a copy.
		if (null == viewState) return null;
		viewState.setDefaultZoomLevel();
		//clear selection
		viewState.removeActiveNode();
		// The frame is mapped into view coordinates when a transform exists. For example, a
		// 200x100 frame under a transform that doubles coordinates becomes 400x200, giving a
		// 400x200 bitmap.
		Rect frameRect = viewState.getDocument().getFrame().getRect();
		FitMatrix modelToView = viewState.getModelToViewTransform();
		if (null != modelToView) {
			RectF viewFrame = new RectF(frameRect);
			modelToView.mapRect(viewFrame);
			frameRect.set((int)viewFrame.left, (int)viewFrame.top, (int)viewFrame.right, (int)viewFrame.bottom);
		}
		int width = frameRect.right - frameRect.left;
		int height = frameRect.bottom - frameRect.top;
		// A zero width or height is raised to 1, so the allocation never asks for a zero-sized
		// bitmap.
		width = width == 0 ? 1 : width;
		height = height == 0 ? 1 : height;

		// RGB_565 has no alpha channel, so the image has no transparency.
		Bitmap bitmap = BitmapUtils.allocateBitmap("DaltetroSingleDocumentView", width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		if (null != modelToView) {
			// Removing the view offset and half the frame padding moves the frame's corner to the
			// bitmap origin before drawing.
			c.translate(-modelToView.getOffsetX(), -modelToView.getOffsetY());
		}
		c.translate(-viewState.getFramePadding()/2.0F, -viewState.getFramePadding()/2.0F);
		// onDraw is called directly on the document view to paint onto the off-screen canvas.
		documentView.onDraw(c);

		return bitmap;
	}

	public void releaseResources() {
		activeDrawingView.applyOperation();
		ThreadRegistry.getInstance().stopAll();
	}

	public DaltetroActiveDrawingView getActiveDrawingView() {
		return activeDrawingView;
	}

	public void setStampRenderer(StampRenderer stampRenderer) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// While this flag is set, redraw requests on this view and its document view are dropped
		// until dispatch returns.
		dispatchingTouch = true;

		boolean ret = super.dispatchTouchEvent(event);

		dispatchingTouch = false;

		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepts, so children see events first; the drawing view forwards its own events
		// back through onTouch.
		return false;
	}

	public void clearSelection() {
		if(activeDrawingView != null) activeDrawingView.beginTextDrawing();
	}

	public void resetActiveDrawing() {
		activeDrawingView.editActiveNode();
	}
	@Override
	public void invalidate() {

		// Also invalidates the document view, because it does not always redraw when this view
		// does.
		if (!dispatchingTouch) {
			super.invalidate();
			if (documentView != null) {
				documentView.invalidate();
			}
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (viewState != null) {
			viewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return onTouchEvent(motionEvent);
	}

	/**
	 * Handles touch events that the gesture overlay did not consume
	 * @param event MotionEvent
	 * @return false if there is no view state or on touch up, true otherwise
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a view state, touches are not handled at all.
		if(viewState == null) {
			return false;
		}
		// The gesture overlay gets first refusal; an event it consumes skips the editing
		// detectors.
		if (super.onTouchEvent(event)) {
			return true;
		}

		dispatchingTouch = true;

		gestureTracker.onTouchEvent(event);
		boolean panned = gestureDetector.handleTouch(event);

		if (!panned) {
			touchHandler.handleTouch(event);
		}

		// On touch up the drawing is finished and the document redrawn, but false is returned.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activeDrawingView.finishTouchUp();
			documentView.invalidate();
			return false;
		} else {
			// While the PAN tool is selected, the document is redrawn on every other event so
			// panning shows immediately.
			if (viewState.getCurrentlySelectedTool() == ToolType.PAN) {
				documentView.invalidate();
			}
		}
		return true;
	}

	public void setDocument(DaltetroDomDocument document) {
		viewState.setDocument(document);
	}

	public void setListener(NodeGestureListener listener) {
		this.listener = listener;
		this.touchManager.setSecondaryListener(listener);
	}

	/**
	 * Accepts null: the old state stops being observed, and the null is passed on to the document
	 * view, drawing view, touch listener and popup. A new state gets the current measured size,
	 * which is zero before the first layout.
	 */
	public void setViewState(CanvasModel viewState) {
		if (null != this.viewState) {
			this.viewState.deleteObserver(this);
		}
		this.viewState = viewState;
		if (null != this.viewState) {
			this.viewState.addObserver(this);
			this.viewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
		}
		this.documentView.setViewState(this.viewState);
		this.activeDrawingView.setState(this.viewState);
		this.touchManager.setEditorController(this.viewState);
		this.popupView.setViewState(this.viewState);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The popup's stamp renderer is filled the first time the state notifies while the popup
		// lacks one; this requires the state to have a stamp pack loader.
		if((observable == viewState)) {
			if(popupView.getStampRenderer() == null) {
				popupView.setStampRenderer(viewState.getStampPackLoader().getRenderer());
			}
		}
	}

	@Override
	public void invalidate(Rect dirty) {
		if (!dispatchingTouch) {
			super.invalidate(dirty);
		}
	}


}
