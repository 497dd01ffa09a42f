/*
 * Covers an activity's window with an overlay that swallows touches, and removes it again;
 * PinLockHandler adds it before launching the pin prompt and removes it on stop or after a
 * successful unlock.
 */
package com.evernote.ui.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.multishotcamera.R;

import logging2.TagLogger;

public class LockedActivityHider {
    protected final static TagLogger LOGGER = TagLogger.forClass(LockedActivityHider.class);

    protected Activity mActivity;
    protected ViewGroup mViewRoot;
    protected View mBlackoutView;

    public LockedActivityHider(final Activity activity) {
        mActivity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addBlackoutView() {
        try {
            // Adding the overlay to the decor view places it over the whole window, toolbar
            // included, and bringToFront keeps it above views added earlier. Failures are only
            // logged, which leaves the screen uncovered.
            mViewRoot = (ViewGroup)mActivity.getWindow().getDecorView();
            mBlackoutView = mActivity.getLayoutInflater().inflate(R.layout.blackout_view, mViewRoot, false);
            // consume every touch event so the views underneath the blackout layer can't be reached
            mBlackoutView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mViewRoot.addView(mBlackoutView);
            mBlackoutView.bringToFront();
        }
        catch (Throwable t) {
            LOGGER.error(t);
        }
    }

    public void removeBlackoutView() {
        // Does nothing if addBlackoutView never ran or failed before these fields were set.
        if (mBlackoutView != null
                && mViewRoot != null) {
            mViewRoot.removeView(mBlackoutView);
        }
    }
}
