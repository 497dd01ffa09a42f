/*
 * Keeps an integer rectangle that a drag reshapes and turns it into a path for drawing. Each
 * onNewPoint call rebuilds the rectangle from the two events it is given, so the box spans those
 * two positions. The first event's position is kept separately in firstTouch. Producer visitors
 * treat the tool as a rectangle.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.canvas.CanvasModel;
import app.gesture2.ScaleEvent;
import app.markup.PathData;

public class BoundingBoxTool extends ActiveNodeBase {
	/**
	 * Holds integer pixel coordinates. getBoundingRect returns this same instance, so callers see
	 * every later change made by onNewPoint.
	 */
	protected Rect mBoundingRect = new Rect();
	/**
	 * Null until the first onNewPoint call and never changed after that; transient keeps it out of
	 * Java serialization.
	 */
	private transient PointF firstTouch;

    @Override
    public void finish() {
    }

    @Override
	public void acceptProducerVisitor(ToolVisitor visitor) {
		visitor.visitRectangle(this);
	}

	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		visitor.execute(this);
	}

	@Override
	public PathData getEnumerablePath() {
	  // Built fresh from the current rectangle on each call, so the path always matches the latest
	  // drag; getAndroidPath goes through this too.
	  PathData pathData = new PathData();
      pathData.addRect(new RectF(mBoundingRect));
      return pathData;
	}
	
	@Override
	public Path getAndroidPath() {
		return getEnumerablePath().getPath();
	}

  @Override
  public DaltetroDomNode getWrappedNode() {
    return null;
  }
  
  @Override
  public boolean isFinishedOnNewScale() {
    return true;
  }
  
  @Override
  public boolean isFinishedOnScaleEnd() {
    return true;
  }
  
  @Override
	public boolean isDraggableWhileDrawing() {
		return false;
	}
  
  @Override
  public boolean isWrappingCurrentNode() {
    return false;
  }


  @Override
  public void onScale(ScaleEvent scaleEvent) {
    //noop
  }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
	public void onNewPoint(MotionEvent newEvent, MotionEvent prevEvent, float offsetX, float offsetY, Traversable traversable) {
		// Only the first call records the touch, because later calls find firstTouch already set.
		if(firstTouch == null){
			firstTouch = new PointF(newEvent.getX(), newEvent.getY());
		}
		
	  // Orders each axis so that left <= right and top <= bottom: new x 40 and previous x 100 give
	  // left 40 and right 100, and equal values take the else branch, which gives zero width.
	  // Casting truncates, so 12.7 becomes 12.
	  if(newEvent.getX() < prevEvent.getX()){
			mBoundingRect.left = (int)newEvent.getX();
			mBoundingRect.right = (int)prevEvent.getX();
		}else{
			mBoundingRect.right = (int)newEvent.getX();
			mBoundingRect.left = (int)prevEvent.getX();		
		}
		if(newEvent.getY() < prevEvent.getY()){
			mBoundingRect.top = (int)newEvent.getY();
			mBoundingRect.bottom = (int)prevEvent.getY();
		}else{
			mBoundingRect.bottom = (int)newEvent.getY();
			mBoundingRect.top = (int)prevEvent.getY();		
		}
	}

	public BoundingBoxTool(CanvasModel sketchState) {
		this();
		// this() leaves the rectangle empty; only the stroke colour and the matrix-adjusted width
		// come from the canvas model.
		setStrokeColor(new DaltetroDomColor(sketchState.getCurrentlySelectedColor()));
		setLineWidth(sketchState.getMatrixAdjustedLineWidth());
	}
	
	public BoundingBoxTool(RectF rect) {
		// Each edge is truncated and the order is kept, so a RectF with left > right stays
		// inverted.
		mBoundingRect = new Rect((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
	}

	public BoundingBoxTool() {}

	public Rect getBoundingRect() {
		return mBoundingRect;
	}
	
	public PointF getFirstTouch(){
		return firstTouch;
	}
}
