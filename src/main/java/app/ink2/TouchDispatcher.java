/*
 * Routes Android touch events to one of several input tools. onTouch maps the action to a phase
 * code plus the milliseconds since the down event. handleTouch then picks the active handler on
 * each down and forwards every phase to it, so the choice made on down lasts until the next down.
 * attach() creates the stroke, select and hold handlers and must run before touches are handled,
 * and release() releases and drops all of them.
 */
package app.ink2;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import app.graphics.HardwareCompat;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageViewController;

public class TouchDispatcher extends InputTool {
    private InputTool selectHandler;
    private InputTool strokeHandler;
    private InputTool outOfPageHandler;
    private InputTool holdHandler;
    private PageViewController pageView;

    private InputTool activeHandler = null;
    /**
     * Milliseconds since the down event, taken from MotionEvent event times.
     */
    int elapsedMillis = 0;
    long downTime = 0;
    Point lastPoint = new Point();
    float[] pointerPos = { 0, 0 };
    Matrix transform = null;

    public TouchDispatcher(PageViewController thePageView) {
        pageView = thePageView;
        InkSettings.getInstance(this.pageView.getInkView().getContext());
    }
    
	private long eventTime(MotionEvent event) {
		return event.getEventTime();
	}

    // phase: 1 = down, 2 = up, 4 = move
    @Override
    public void handleTouch(float x, float y, float pressure, int elapsedMillis, int phase) {
        if (phase == 1) {
            pageView.setPointerPosition(x, y);
        }
        
        if (phase == 1) {
            // The area is fixed to ptOverPage, so only the first case runs.
            PageLayout.PointArea pointArea = PageLayout.PointArea.ptOverPage;
            switch (pointArea) {
            case ptOverPage:
            {
                // Erasing takes precedence over selection editing, which takes precedence over
                // selecting. If none applies, the stroke handler takes the gesture.
                if (pageView.isErasing()) {
                    activeHandler = strokeHandler;
                }
                else if (pageView.isSelectionEditing()) {
                    activeHandler = selectHandler;
                }
                else if (pageView.isSelecting()) {
                    activeHandler = holdHandler;
                }
                else {
                    activeHandler = strokeHandler;
                }
                if (activeHandler != null) {
                    // Passes on the stylus flag that onTouch set for this gesture.
                    activeHandler.active = active;
                }
                break;
            }
            case ptOverOutLeft:
            case ptOverOutRight:
            case ptOverOutUp:
            case ptOverOutDown:
            {
                activeHandler = outOfPageHandler;
                break;
            }
            default:
                activeHandler = null;
            }
        }
        else if (phase == 2) {
            // nothing to do on pen up
        }
        else {
            // nothing to do on a move
        }
        // No handler is chosen before the first down or after release, so events are then dropped.
        if (activeHandler != null) {
            activeHandler.handleTouch(x, y, pressure, elapsedMillis, phase);
        }
    }

    @Override
    public void begin() {
        if (activeHandler != null) {
            activeHandler.begin();
        }
    }

    @Override
    public void release() {
        // Each handler is released and cleared, so a second release does nothing until attach runs
        // again.
        if (strokeHandler != null) {
            strokeHandler.release();
            strokeHandler = null;
        }
        if (outOfPageHandler != null) {
            outOfPageHandler.release();
            outOfPageHandler = null;
        }
        if (selectHandler != null) {
            selectHandler.release();
            selectHandler = null;
        }
        if (holdHandler != null) {
            holdHandler.release();
            holdHandler = null;
        }
        activeHandler = null;
    }
    
    @Override
    public boolean isSelected() {
        if (activeHandler != null) {
            return activeHandler.isSelected();
        }
        return false;
    }

    @Override
    public void attach() {
        // Builds fresh handlers, clears the active one and notifies the listener through
        // super.attach.
        strokeHandler = new PageInkInput(pageView);
        outOfPageHandler = null;
        selectHandler = new DisplayInkInput(pageView);
        holdHandler = new HoldGestureTool(pageView);
        
        activeHandler = null;
        super.attach();
    }
    
    public boolean hasActiveHandler() {
        // True only while a handler is active that refuses interruption.
        return (activeHandler != null && !activeHandler.isInterruptible());
    }

	public boolean onTouch(View v, MotionEvent event) {
        final int touchStatus = event.getAction() & MotionEvent.ACTION_MASK;
        switch (touchStatus) {
        case MotionEvent.ACTION_DOWN:
            downTime = eventTime(event);
            elapsedMillis = 0;
            // The gesture counts as stylus input when the first pointer is a stylus.
            this.active = HardwareCompat.getToolType2(event, 0) == MotionEvent.TOOL_TYPE_STYLUS;
            handleTouch(event.getX(), event.getY(), event.getPressure(), elapsedMillis, 1);
            return true;
        case MotionEvent.ACTION_MOVE:
            // For example, a down at 1000 and a move at 1250 gives 250.
            elapsedMillis = (int)(eventTime(event) - downTime);
            if (isSelected()) {
                
            } 
            else {
                
            }
            handleTouch(event.getX(), event.getY(), event.getPressure(), elapsedMillis, 4);
            return true;
        case MotionEvent.ACTION_UP:
            elapsedMillis = (int)(eventTime(event) - downTime);
            handleTouch(event.getX(), event.getY(), event.getPressure(), elapsedMillis, 2);
            return true;
        case MotionEvent.ACTION_POINTER_UP:
            // A secondary pointer lifting is treated as pen up, with the coordinates of pointer
            // index 0.
            elapsedMillis = (int)(eventTime(event) - downTime);
            handleTouch(event.getX(), event.getY(), event.getPressure(), elapsedMillis, 2);
            return true;
        // Other actions, such as cancel, are consumed without being dispatched.
        default:
        }
        return true;
	}
}
