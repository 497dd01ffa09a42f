/*
 * An animation that transforms nothing and only records its eased progress. On each frame the
 * accelerating interpolator's value, from 0 to 1, is stored in the public progress field so
 * callers can read it while the animation runs.
 */
package app.graphics;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimation extends Animation implements Animation.AnimationListener {
	public float progress;
	
	/** Duration of animation: msec */
	public long duration;
	
	/** Caller-defined animation type */
	public int type;
	
	public ProgressAnimation(int type, long duration) {
		this.duration = duration;
		this.type = type;
		
		setDuration(duration);
		setInterpolator(new AccelerateInterpolator());
		setAnimationListener(this);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Stores the interpolated time, not the linear time. With AccelerateInterpolator, halfway
		// through the duration the value is 0.5 × 0.5 = 0.25.
		progress = interpolatedTime;
		super.applyTransformation(interpolatedTime, t);
	}

	/**
	 * Both report false because the animation leaves the view's matrix and bounds unchanged.
	 */
	@Override
	public boolean willChangeTransformationMatrix() {
		return false;
	}
	
	@Override
	public boolean willChangeBounds() {
		return false;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0) {
	}
	
	@Override
	public void onAnimationStart(Animation arg0) {
	}
	
}
