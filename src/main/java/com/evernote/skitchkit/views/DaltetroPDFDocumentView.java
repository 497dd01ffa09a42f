/*
 * Hosts a scrollable multi-page PDF view with a drawing overlay above it, and wires touch input,
 * tool state and sign insertion between the two. initViews stacks the page scroller, the active
 * drawing view and an overlay frame. It then connects an OperationCreator, a hit detector and one
 * ScrollGestureListener, which the ink, pan and move detectors all report to. onTouchEvent feeds
 * each event to the move and pan detectors first, and to the ink handler only when no pan was
 * detected; on touch up it finishes the drawing. The ScaledDaltetroView tool state is observed, so
 * each notification pushes the active node and stamp loader into page models, while invalidation
 * is held back as long as dispatchingTouch is set.
 */
package com.evernote.skitchkit.views;

import app.canvas.CanvasModel;
import app.canvas.ScaledDaltetroView;
import app.gesture2.InkTouchHandler;
import app.gesture2.MoveGestureDetector;
import app.gesture2.PanGestureDetector;
import app.markup.DocumentView;
import bitmaputil.ThreadRegistry;
import pageproducer.PageProducer;
import daltetro.hittest.HitTestable;
import daltetro.hittest.DaltetroHitDetector;
import app.stamp.StampPackLoader;
import daltetro.style.ToolType;
import daltetro.transform.FitMatrix;
import touch.ScrollGestureListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.DaltetroPageDirection;
import com.evernote.skitchkit.models.DaltetroPageNumberAlignment;
import com.evernote.skitchkit.models.DaltetroPageSize;
import com.evernote.skitchkit.operations.OperationCreator;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.VectorSignPackLoader;
import com.evernote.skitchkit.views.active.PanDisabledToolFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DaltetroPDFDocumentView extends FrameLayout implements DocumentView, Observer, View.OnTouchListener  {

	/**
	 * Child that owns the pages; most page, zoom and document calls here are forwarded to it
	 * unchanged.
	 */
	private ScrollableDaltetroPDFView scrollView;
	private DaltetroActiveDrawingView activeDrawingView;
	private InkTouchHandler touchHandler;
	private OperationCreator operationProducer;
	private PanGestureDetector panDetector;
	private MoveGestureDetector gestureTracker;
	private ScrollGestureListener touchManager;
	/**
	 * Tool and editing state shared with the drawing view, the touch listener and the scroller;
	 * this view observes it to refresh pages.
	 */
	private ScaledDaltetroView toolState;
	/**
	 * Added as the last child so it draws above the page scroller and the drawing view.
	 */
	private FrameLayout overlayLayout;
	/**
	 * Kept even while read-only so setReadOnly can hand it back to the touch listener.
	 */
	private HitTestable hitDetector;
	/**
	 * Remembered here because updatePageNodes copies it into each page model it visits.
	 */
	private StampPackLoader stampPackLoader;

	private boolean touchConsumed;
	
	private boolean readOnly;
	
	// set while a touch is being handled; invalidations are skipped meanwhile
	private boolean dispatchingTouch;


	public DaltetroPDFDocumentView(Context context) {
		super(context);
		initViews();
	}

	public DaltetroPDFDocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DaltetroPDFDocumentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Starting at the page found at view point (0,0), copies the stamp loader and the tool state's
	 * active node, or its absence, into page sketch models, and stops at the first page for which
	 * isPageVisible returns true. An IllegalArgumentException from the page lookup ends the update
	 * silently, leaving any pages not yet reached unchanged.
	 */
	private void updatePageNodes() {
		try {
			int i = scrollView.findHitIndex(0, 0);
			while (i < scrollView.getPageCount()) {
				CanvasModel node = scrollView.getPageView(i).getSketchState();
				node.setStampPackLoader(stampPackLoader);
				if (toolState.hasActiveNode()) {
					node.setActiveNode(toolState.getActiveNode());
				} else {
					node.removeActiveNode();
				}
				if (isPageVisible(i)) {
					break;
				}
				i++;
			}
		} catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * Runs from every constructor. The page scroller is added first, the drawing view second and
	 * the overlay frame last, so later children draw on top.
	 */
	private void initViews() {
		scrollView = new ScrollableDaltetroPDFView(getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(lp);
		addView(scrollView);
		
		overlayLayout = new FrameLayout(getContext());
		overlayLayout.setLayoutParams(lp);

		activeDrawingView = new MultiDaltetroActiveDrawingView(getContext(), this);
		activeDrawingView.setLayoutParams(lp);

		activeDrawingView.setAnnotationViewProducer(new PanDisabledToolFactory(activeDrawingView));
		activeDrawingView.setFrameLayout(overlayLayout);
		addView(activeDrawingView);
		operationProducer = new OperationCreator(activeDrawingView);
		
		operationProducer.setPageSource(this);
		activeDrawingView.setOperationProducer(operationProducer);
		// The field is still null when this runs from a constructor, so a fresh tool state
		// starting on the PAN tool is created here.
		if (null == this.toolState) {
			this.toolState = new ScaledDaltetroView(getContext(), scrollView);
			this.toolState.setCurrentlySelectedTool(ToolType.PAN);
			this.toolState.addObserver(this);
		}
		operationProducer.setStampLoader(activeDrawingView.getRenderer());
		hitDetector = new DaltetroHitDetector();
		activeDrawingView.setHitDetector((DaltetroHitDetector) hitDetector);
		touchManager = new ScrollGestureListener();
		touchManager.setDrawingView(activeDrawingView);
		touchManager.setToolHandler(hitDetector);
		touchManager.setScrollView(scrollView);
		touchManager.setPageView(this);

		touchHandler = new InkTouchHandler(getContext(), touchManager);
		panDetector = new PanGestureDetector(getContext(), touchManager);
		gestureTracker = new MoveGestureDetector();
		gestureTracker.setListener(touchManager);
		// Must follow creation of the drawing view and touch listener, because setState passes the
		// state to both; removing and then re-adding this view as observer leaves one
		// registration.
		setState(this.toolState);
		addView(overlayLayout);
	}

	/**
	 * Redraws the page under the given point; if the lookup throws IllegalArgumentException,
	 * nothing is refreshed.
	 */
	private void selectPageAtPoint(float eventX, float eventY) {
		try {
			int pageIndex = scrollView.findHitIndex(eventX, eventY);
			scrollView.refreshPage(pageIndex);
		} catch (IllegalArgumentException ex) {
		}
	}

	private boolean isPageVisible(int index) {
		Rect r = new Rect();
		scrollView.getHitRect(r);
		return !scrollView.getPageView(index).getView().getLocalVisibleRect(r);
	}

	/**
	 * Removes all current signs by iterating through each page
	 */
	public void removeSignsFromAllPages() {
		for (int j = 0; j < getPageCount(); j++) {
			final DaltetroDomNodeImpl domDocument = getDocumentAt(j).getTextLayer();
			if (null != domDocument) {

				for (int i = 0; i < domDocument.getChildren().size(); i++) {
					DaltetroDomNode domNode = domDocument.getChildren().get(i);
					if (domNode instanceof DaltetroDomSign) {
						domDocument.getChildren().remove(domNode);
						// Step back after a removal so the child that shifted into slot i is
						// checked next. For example, with signs at indices 2 and 3, removing index
						// 2 moves the second sign to 2, and i-- makes the loop revisit it.
						i--;
					}
				}
				// Only pages that have a text layer are redrawn.
				refreshPage(j);
			}
		}
		activeDrawingView.cancelSignEdit();
	}

	public void exitSignMode() {
		// Leaves sign editing, returns to the PAN tool and completes any pending touch on the
		// drawing view.
		this.toolState.editSign(false);
		this.toolState.setCurrentlySelectedTool(ToolType.PAN);
		activeDrawingView.finishTouchUp();
	}

	public void setZoomLevel(float zoomLevel) {
		scrollView.setScrollFraction(zoomLevel);
	}

	public void setSignMode(boolean signMode) {
		this.toolState.signMode(signMode);
	}

	public void clearDrawing() {
		activeDrawingView.editActiveNode();
	}

	@Override
	public int findHitIndex(float x, float y) {
		return scrollView.findHitIndex(x, y);
	}

	@Override
	public int getPageCount() {
		return scrollView.getPageCount();
	}

    /**
     * Picks the page under the centre of the drawing view, falling back to page 0 if that lookup
     * throws. It returns false when that page has no document, or when its text layer already
     * holds three or more signs, in which case a dismissible limit dialog is shown. Otherwise the
     * drawing view inserts the bitmap, given the page count and the height of page 0.
     */
    public boolean exportPageImage(Bitmap bitmap, String bitmapPath) {
        int hitIndex = 0;
        try {
            hitIndex = findHitIndex(activeDrawingView.getWidth() / 2, activeDrawingView.getHeight() / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DaltetroDomDocument domDocument = getDocumentAt(hitIndex);
        if (null == domDocument) {
            return false;
        }
        final DaltetroDomNodeImpl domTextDocument = domDocument.getTextLayer();
        if (null != domTextDocument) {
            int count =0;
            List<DaltetroDomNode> nodes = domTextDocument.getChildren();
            for (DaltetroDomNode dom : nodes) {
                if (dom instanceof DaltetroDomSign) {
                    count++;
                    // With two signs on the page, count peaks at 2 and insertion goes ahead;
                    // finding a third sign brings count to 3 and refuses.
                    if (count >= 3){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.pdf_sign_limit)
                                .setPositiveButton(R.string.pdf_sign_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return false;
                    }
                }
            }
        }

        return activeDrawingView.insertSign(bitmap, bitmapPath, getPageCount(),scrollView.getPageHeight(0));
    }

	@Override
	public void zoomToRect(float left, float top, float width, float height) {
		scrollView.zoomToRect(left, top, width, height);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The flag stays set for the whole dispatch, so invalidate and invalidate(Rect) on this
		// view do nothing while children and onTouchEvent handle the event.
		dispatchingTouch = true;
		boolean ret = super.dispatchTouchEvent(ev);
		dispatchingTouch = false;
		return ret;
	}

	@Override
	public boolean isPointVisible(PointF p) {
		if (scrollView != null) {
			return scrollView.isTouchOnPage(p.x, p.y);
		}
		return false;
	}

	public void addTextToActiveDrawing(String base64Bmp) {
	    activeDrawingView.setSignSampleColor(base64Bmp);
	}

	@Override
	public FitMatrix getPageNode(int index) {
		return scrollView.getPageNode(index);
	}

	@Override
	public void setFocusPoint(float x, float y) {
		scrollView.setFocusPoint(x, y);
	}

	/**
	 * Cleans up resources
	 */
	public void releaseResources() {
		// Commits the drawing view's pending operation before stopping every thread in the shared
		// registry.
		activeDrawingView.applyOperation();
		ThreadRegistry.getInstance().stopAll();
	}

	public Point getScrollPosition() {
		return scrollView.getPageSize();
	}

	@Override
	public DaltetroDomDocument getDocumentAt(int index) {
		return scrollView.getDocumentAt(index);
	}

	@Override
	public FitMatrix getNodeAt(int index) {
		return scrollView.getNodeAt(index);
	}

	public int[] getPageBounds() {
		return scrollView.getCurrentPageSize();
	}

	public DaltetroActiveDrawingView getActiveDrawingView() {
		return activeDrawingView;
	}

	public DaltetroMultipageDomDocument getMultipageDocument() {
		if (null != scrollView) {
			return scrollView.getMultipageDocument();
		}
		return null;
	}

	public float getZoomLevel() {
		return scrollView.getScrollFraction();
	}

    /**
     * Returns zero-based indices, in ascending order, of pages whose document exists and reports
     * annotations; the list is empty when none do.
     */
    public List<Integer> getAnnotatedPages() {
        int pageCount = scrollView.getPageCount();
        List<Integer> annotatedPages = new LinkedList<Integer>();
        for (int i = 0; i < pageCount; i++) {
            DaltetroDomDocument doc = getDocumentAt(i);
            if (doc != null && doc.containsAnnotations()) {
                annotatedPages.add(i);
            }
        }
        return annotatedPages;
    }

	public ScrollGestureListener getTouchManager() {
		return touchManager;
	}

	public void goToPage(int pageIndex) {
		scrollView.scrollToPage(pageIndex);
	}

	public void refreshPage(int pageIndex) {
		scrollView.refreshPage(pageIndex);
	}

	public boolean isTextEditing() {
		return toolState.isEditingTextFullScreen();
	}
	
	/**
	 * During full-screen text editing this view handles the event itself but returns false so
	 * children still receive it. In every other case it intercepts, so all events go to
	 * onTouchEvent instead of the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (toolState.isEditingTextFullScreen()) {
			onTouchEvent(event);
			return false;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The tool state needs the current on-screen size after each measure pass.
		toolState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return onTouchEvent(motionEvent);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Until a document is loaded, touches are consumed and ignored.
		if (!scrollView.isDocumentLoaded()) {
			return true;
		}

		dispatchingTouch = true;

		boolean panned = false;

		// Full-screen text editing skips the move and pan detectors, so every event goes to the
		// ink handler.
		if (!toolState.isEditingTextFullScreen()) {
			gestureTracker.onTouchEvent(event);
			panned = panDetector.handleTouch(event);
		}

		if (!panned) {
			touchHandler.handleTouch(event);
		}

		// Touch-up work runs only while gestures are enabled, which setScrollingEnabled controls.
		if ((event.getAction() == MotionEvent.ACTION_UP) && touchManager.isGesturesEnabled()) {
			// A drawing that is still being scaled keeps its touch open; no finishing or page
			// refresh happens.
			if (activeDrawingView.isCurrentDrawingScaling()) {
				return true;
			}
			// In sign editing the current touch is finished first; if sign editing is still on
			// afterwards, the normal touch-up path is skipped.
			if (toolState.isEditSign()) {
				activeDrawingView.finishCurrentTouch(event);
				if (toolState.isEditSign()) {
					return true;
				}
			}
			touchConsumed = false;
			activeDrawingView.finishTouchUp();
			// After the touch is finished, the page under the finger is redrawn.
			selectPageAtPoint(event.getX(), event.getY());
			return true;
		}
		return true;
	}

	public ScaledDaltetroView getState() {
		return toolState;
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollView.scrollBy(x, y);
	}

	public void setInitialPageDirection(DaltetroPageDirection direction) {
		scrollView.setInitialPageDirection(direction);
	}

	public void setInitialPageNumberAlignment(DaltetroPageNumberAlignment alignment) {
		scrollView.setInitialPageNumberAlignment(alignment);
	}

	public void setMultipageDocument(DaltetroMultipageDomDocument document) {
		scrollView.setMultipageDocument(document);
	}

	public void setOptimizeForTranslation(boolean optimize) {
		// Drops any selection and turns the drawing view's rendering off while optimize is true.
		if (toolState.hasActiveNode()) {
			toolState.removeActiveNode();
		}
		activeDrawingView.setRendering(!optimize);
	}

	public void setPDFProducer(PageProducer producer) throws Exception {
		scrollView.setPdfProducer(producer);
	}

	public void setPageDirection(DaltetroPageDirection pageOrientation, DaltetroPageSize pageSize) {
		scrollView.setPageDirection(pageOrientation,pageSize);
	}

	public void setPageNumberAlignment(DaltetroPageNumberAlignment alignment) {
		scrollView.setPageNumberAlignment(alignment);
	}

	public void setReadOnly(boolean isReadOnly) {
		// Read-only works by detaching the hit detector from the touch listener, so touches no
		// longer reach any tool.
		this.readOnly = isReadOnly;
		if (readOnly) {
			touchManager.setToolHandler(null);
		} else {
			touchManager.setToolHandler(hitDetector);
		}
	}

	public void setScrollingEnabled(boolean enabled) {
		// Also gates the touch-up handling in onTouchEvent through isGesturesEnabled.
		scrollView.setScrollingEnabled(enabled);
		touchManager.setGesturesEnabled(enabled);
	}

	/**
	 * Sets Sign Pack Loader
	 *
	 * @param signPackLoader data source for signs
	 */
	public void setSignPackLoader(VectorSignPackLoader signPackLoader) {
		// Forwarding happens only when a tool state exists; the constructors always create one.
		if (null!= toolState) {
			toolState.setSignPackLoader(signPackLoader);
            scrollView.setSignPackLoader(signPackLoader);
		}
	}
	
	public void setStampPackLoader(StampPackLoader stampPackLoader) {
		// Stored even without a tool state, because updatePageNodes reads this field.
		this.stampPackLoader  = stampPackLoader;
		if (null!= toolState) {
			toolState.setStampPackLoader(stampPackLoader);
			scrollView.setStampPackLoader(stampPackLoader);
		}
	}

	/**
	 * The state must not be null, since this view registers as its observer. The previous state is
	 * unregistered, and the new one is shared with the drawing view and touch listener and given
	 * the page scroller.
	 */
	public void setState(ScaledDaltetroView state) {
		if (null != this.toolState) {
			this.toolState.deleteObserver(this);
		}
		this.toolState = state;
		this.toolState.addObserver(this);
		activeDrawingView.setState(this.toolState);
		touchManager.setEditorController(this.toolState);
		this.toolState.setMultiDaltetroView(scrollView);
	}

	/**
	 * Replaces only this field; the ink, pan and move detectors built in initViews keep reporting
	 * to the listener they were created with.
	 */
	public void setTouchManager(ScrollGestureListener touchState) {
		this.touchManager = touchState;
	}

	public void setWaterMarkStr(String markStr) {
		scrollView.setWaterMark(markStr);
	}

	@Override
	public void update(Observable observable, Object o) {
		if(observable == toolState) {
			updatePageNodes();
			postInvalidate();
		}
	}

	/**
	 * Recycles the page bitmaps
	 */
	public void recycleView() {
		// Does nothing if the scroller is absent; otherwise the scroller releases its page
		// resources.
		if(scrollView == null) {
			return;
		}
		scrollView.release();
	}

	/**
	 * Redraw requests made during touch dispatch are dropped; the same rule applies to the Rect
	 * overload below.
	 */
	@Override
	public void invalidate() {
		if (!dispatchingTouch) {
			super.invalidate();
		}
	}

	@Override
	public void invalidate(Rect dirty) {
		if (!dispatchingTouch) {
			super.invalidate(dirty);
		}
	}
}
