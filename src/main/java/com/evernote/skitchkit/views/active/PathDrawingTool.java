/*
 * Base class for freehand tools whose path is built on a background PathUpdateThread. Subclasses
 * push TouchSamples through addDrawingPoint into a blocking queue. The thread appends them to
 * mPath while holding the path's monitor, then calls onPathUpdated, which passes the dirty
 * rectangle on to the PathOwner if one is set. The constructor starts the thread and finish stops
 * it. Replacing the path starts a new thread with a new queue unless the old thread was already
 * stopped.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import app.markup.PathData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class PathDrawingTool extends ActiveNodeBase implements PathUpdateThread.PathUpdateListener  {
	/**
	 * The update thread keeps the reference it was started with, so a swapped-in path gets points
	 * only after replacePath starts a thread bound to it.
	 */
	protected PathData mPath = new PathData();
	protected PathOwner mOwner;
	private PathUpdateThread mPathUpdateThread;
	/**
	 * Created anew for each thread, so points still waiting in an old queue are not carried over
	 * to a replacement.
	 */
	private BlockingQueue<TouchSample> mDrawingPointsToAddToPath;
	/**
	 * Set by killPathUpdateThread and cleared only when replacePath restarts the thread; while it
	 * is set, replacePath just swaps the path.
	 */
	private boolean mPathUpdateThreadStopped;
    
    public interface PathOwner {
    	public void onPathInvalidated(ActiveNodeBase activeNodeBase, Rect dirtyRect);
    	public void onPathFinished(ActiveNodeBase activeNodeBase);
    }
    
    public PathDrawingTool() {
    	// The thread starts during construction, before any subclass constructor runs, so mOwner
    	// is still null and early updates reach no owner.
    	startPathUpdateThread();
    }

	private void startPathUpdateThread() {
		mDrawingPointsToAddToPath = new LinkedBlockingQueue<TouchSample>();
		mPathUpdateThread = new PathUpdateThread(mPath, mDrawingPointsToAddToPath);
		mPathUpdateThread.setRunning(true);
		// The listener is set before start so the first processed sample already reaches
		// onPathUpdated.
		mPathUpdateThread.setListener(this);
		mPathUpdateThread.start();
	}
	
	protected void addDrawingPoint(TouchSample point) {
		mDrawingPointsToAddToPath.add(point);
	}
	
    @Override
    public abstract void onNewPoint(MotionEvent event, MotionEvent prevEvent, float offsetX, float offsetY, Traversable traversable);

	@Override
	protected void finalize() throws Throwable {
		finish();
		super.finalize();
	}
    
	@Override
	public void finish() {
		super.finish();
		// Stopping only clears the running flag, so the thread can keep waiting in poll for up to
		// two seconds before it exits.
		killPathUpdateThread();
		if (mOwner != null) {
			mOwner.onPathFinished(this);
		}
	}
    
    /**
     * Does not interrupt or join the thread. The owner is told to redraw with a null dirty
     * rectangle.
     */
    synchronized protected void killPathUpdateThread() {
    	if (mPathUpdateThread != null) {
        	mPathUpdateThread.setRunning(false);
        	mPathUpdateThreadStopped = true;
        	if (mOwner != null) {
        		mOwner.onPathInvalidated(this, null);
        	}
    	}
    }
    
    public void reset() {
    	replacePath(new PathData());
    }

    private synchronized void replacePath(PathData path) {
    	// After a stop, only the path is swapped and no thread is restarted. Otherwise the old
    	// thread is stopped, the path swapped and a new thread started on it.
    	if (mPathUpdateThreadStopped) {
    		mPath = path;
    		return;
    	}
    	killPathUpdateThread();
    	mPath = path;
    	mPathUpdateThreadStopped = false;
    	startPathUpdateThread();
    }
    
    /**
     * Forces a re-render of the current vector path.
     */
    public void forceRedrawDrawnVector() {
    	if(mOwner != null){
    		mOwner.onPathInvalidated(this, null);
    	}
    }
    
	@Override
	public PathData getEnumerablePath() {
		return mPath;
	}
	
	@Override
	public Path getAndroidPath() {
		// Returns a copy made with Path's copy constructor, so changes to it do not touch the path
		// being built.
		return new Path(mPath.getPath());
	}
	
	public void setEnumerablePath(PathData path) {
		replacePath(path);
	}

	public void setOwner(PathOwner owner) {
		this.mOwner = owner;
	}
	
	@Override
	public void onPathUpdated(PathUpdateThread pathUpdateThread, Rect dirtyRect) {
		if (mOwner != null) {
			mOwner.onPathInvalidated(this, dirtyRect);
		}
    }

	@Override
	public void wipeDelayedDrawingState() {
		
	}

	@Override
	public void acceptProducerVisitor(ToolVisitor visitor) {
		visitor.execute(this);
	}

	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
		// Locks the same monitor the update thread holds while appending, so the visitor never
		// sees a sample that is only partly added.
		synchronized (mPath) {
			visitor.execute(this);
		}
	}

	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		visitor.execute(this);
	}
    
	@Override
	public DaltetroDomNode getWrappedNode() {
		return null;
	}

	@Override
	public boolean isDraggableWhileDrawing() {
		return false;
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
	public boolean isWrappingCurrentNode() {
		return false;
	}

	@Override
	public void onScale(ScaleEvent scaleEvent) {
		
	}

	@Override
	public void onSingleTapUp(MotionEvent event) {
		
	}
	
}
