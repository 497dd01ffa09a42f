/*
 * Runs a background loop that moves TouchSamples from a queue into a PathData. Each sample is
 * handled while holding the path's monitor. A new subpath starts when the path is empty or the
 * sample is primary. Then the history points that pass the distance filter are added, and the
 * current point is always added. The bounds of the new points are then given to the listener
 * outside the lock. The loop ends once running is cleared and the current poll of up to two
 * seconds returns.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.graphics.Rect;

import bitmaputil.ThreadRegistry;
import app.markup.PathData;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class PathUpdateThread extends ThreadRegistry.StoppableThread {
    
    private BlockingQueue<TouchSample> pointQueue;
    /**
     * Volatile so the loop sees a change made by setRunning from another thread.
     */
    private volatile boolean running;
    private PathData path;
    protected PathUpdateListener listener;
    
    public interface PathUpdateListener {
    	void onPathUpdated(PathUpdateThread pathUpdateThread, Rect dirtyRect);
    }
    
    public PathUpdateThread(PathData path, BlockingQueue<TouchSample> pointQueue) {
    	super("Pen point collecting thread");
        this.path = path;
        this.pointQueue = pointQueue;
    }
    
    @Override
	public void stopTask() {
    	// Only clears the flag; an ongoing poll still runs until it times out or gets a sample.
    	setRunning(false);
    }
    
    /**
     * Sums the truncated x and y distances from the last stored point and needs the total to
     * exceed 2. With a last point (10,10), (11.9,11.5) gives 1+1=2 and is skipped, while (13,10)
     * gives 3 and is added. The method reads the last x,y pair, so the path must already hold a
     * point.
     */
    static private  boolean shouldAddPoint(PathData path, PointF currentPoint) {
    	final float EPSILON = 2;
        float[] pathPoints = path.getPoints();
        int pathPointsUsed = path.getPointsUsed();
    	float lastXValue = pathPoints[pathPointsUsed-2];
    	float lastYValue = pathPoints[pathPointsUsed-1];
    	return ((int)Math.abs(currentPoint.x - lastXValue)) + ((int)Math.abs(currentPoint.y - lastYValue)) > EPSILON;
    }
    
    
    /**
     * fromIndex counts floats, two per point, and is moved back one point so the segment joining
     * old and new points is covered. Example: pointsUsed 6 before and 10 after gives start index
     * 4, then union with indices 6 and 8.
     */
    static private Rect computeDirtyRect(PathData path, int fromIndex) {
    	Rect dirtyRect = new Rect();
    	if (fromIndex >= 2) {
    		fromIndex -= 2;
    	}
    	int pathPointsUsed = path.getPointsUsed();
        float[] pathPoints = path.getPoints();
        int x = (int) pathPoints[fromIndex];
        int y = (int) pathPoints[fromIndex + 1];
    	dirtyRect.set(x, y, x, y);
    	for (int i = fromIndex+2; i < pathPointsUsed - 1; i += 2) {
			dirtyRect.union((int) pathPoints[i], (int) pathPoints[i + 1]);
		}
    	return dirtyRect;
    }
    
	@Override
	public void runTask() {
		// Cleared and refilled for each polled sample, so it only ever holds that one sample.
		ArrayList<TouchSample> outputPoints = new ArrayList<TouchSample>();
		while(isRunning()) {
			try {

				TouchSample nextPoint = pointQueue.poll(2000, TimeUnit.MILLISECONDS); //use poll so we can clean up threads in a timely fashion, poll for 2 seconds until null is returned
				if (nextPoint != null) {
					outputPoints.clear();
					outputPoints.add(nextPoint);

					Rect dirtyRect = null;
					synchronized (path) {
						// Recorded before appending, so the dirty rectangle covers only this
						// sample's points plus the one before them.
						int dirtyRectStartIndex = path.getPointsUsed(); //starting recording index, this is used in the dirty rect calculation
						for (TouchSample sample : outputPoints) {
							// A non-primary sample continues the current line. A primary sample,
							// or the first one into an empty path, starts a subpath at its first
							// history point or at its current point.
							if (path.isEmpty() || sample.isPrimary()) {
								// Fill in the path if demanded by the sample (i.e. it's the primary pointer).
		
								// fill in any history points 1st
								if((sample.getHistoryPoints() != null) && (sample.getHistoryPoints().size() > 0)) {
									path.moveTo(sample.getHistoryPoints().get(0).x, sample.getHistoryPoints().get(0).y);
								}
								else {
									path.moveTo(sample.getCurrentPoint().x, sample.getCurrentPoint().y);
								}
							}
							
							// When the subpath began at the first history point, that same point
							// is 0 away and is filtered out here. The current point below skips
							// the filter.
							if((sample.getHistoryPoints() != null)){
								for (int nextIndex = 0; nextIndex < sample.getHistoryPoints().size(); nextIndex++) {
									if(shouldAddPoint(path, sample.getHistoryPoints().get(nextIndex))){
										path.lineTo(sample.getHistoryPoints().get(nextIndex).x, sample.getHistoryPoints().get(nextIndex).y);
									}
								}
							}
							
							// then fill it in with the current point
							path.lineTo(sample.getCurrentPoint().x, sample.getCurrentPoint().y);
						}
						
			    		if (listener != null) {
			    			// Computed inside the lock because it reads the points array that
			    			// later samples grow.
			    			dirtyRect = computeDirtyRect(path, dirtyRectStartIndex);
			    		}
					}
					if (listener != null) {
						// Called after the lock is released, so the owner's redraw does not run
						// while this thread holds the path's monitor.
						listener.onPathUpdated(this, dirtyRect);
					}
				}
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop goes on until running is false.
				e.printStackTrace();
			}
		}
	}
	
	public boolean isRunning() {
        return running;
    }
	
		
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	public void setListener(PathUpdateListener listener) {
		this.listener = listener;
	}

}
