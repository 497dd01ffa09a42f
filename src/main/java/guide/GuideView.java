package guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A guide overlay over the whole window: shows a custom view next to a target view, e.g. a hint
 * pointing at a button. {@link Builder#build()} shows it; {@link #hide()} removes it.
 */
public class GuideView extends FrameLayout {

    private View mTargetView;
    private View mCustomGuideView;
    private int mOffsetX;
    private int mOffsetY;

    private GuideView(Context context) {
        super(context);
    }

    /**
     * Removes the guide from the window; does nothing when it is not shown.
     */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeGuide();
    }

    /**
     * The custom view's left edge goes offsetX to the left of the target's centre, its top offsetY
     * above the target's top.
     */
    private void placeGuide() {
        if (mTargetView == null || mCustomGuideView == null) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        mTargetView.getLocationInWindow(target);
        getLocationInWindow(self);
        float x = target[0] - self[0] + mTargetView.getWidth() / 2f - mOffsetX;
        float y = target[1] - self[1] - mOffsetY;
        mCustomGuideView.setX(x);
        mCustomGuideView.setY(y);
    }

    public static class Builder {

        private final Activity mActivity;
        private View mTargetView;
        private View mCustomGuideView;
        private int mCustomViewId = View.NO_ID;
        private int mOffsetX;
        private int mOffsetY;

        public Builder(@Nullable Activity activity) {
            mActivity = activity;
        }

        public Builder setTargetView(View targetView) {
            mTargetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            mCustomGuideView = customGuideView;
            return this;
        }

        public Builder setCustomViewId(int customViewId) {
            mCustomViewId = customViewId;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            mOffsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        /**
         * Adds the guide to the activity's window and returns it.
         */
        public GuideView build() {
            if (mActivity == null) {
                throw new IllegalStateException("The guide needs an activity");
            }
            GuideView guideView = new GuideView(mActivity);
            guideView.mTargetView = mTargetView;
            guideView.mCustomGuideView = mCustomGuideView;
            guideView.mOffsetX = mOffsetX;
            guideView.mOffsetY = mOffsetY;
            if (mCustomGuideView != null) {
                if (mCustomViewId != View.NO_ID) {
                    mCustomGuideView.setId(mCustomViewId);
                }
                ViewGroup oldParent = (ViewGroup) mCustomGuideView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(mCustomGuideView);
                }
                guideView.addView(mCustomGuideView, new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            decor.addView(guideView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return guideView;
        }
    }
}
