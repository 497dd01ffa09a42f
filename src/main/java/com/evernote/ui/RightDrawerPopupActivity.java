/*
 * Base for activities that show one fragment in a drawer sliding in from the right. The drawer
 * opens shortly after each resume, and this class listens to it. Once the drawer closes or slides
 * almost shut, the activity finishes with no transition. So closing the drawer by back, home, an
 * outside touch or a subclass is how the activity ends. Subclasses supply the fragment and may
 * turn on system inset padding.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.R;
import com.evernote.util.SystemUtils;

import logging2.TagLogger;

/**
 * A convenience class that extends {@link EvernoteFragmentActivity}, use it when you want to implement a right slide
 * drawer Activity with a single fragment inside.
 * <p/>
 * Subclasses need to implement {@link EvernoteFragmentActivity#createFragment()}.
 */
public abstract class RightDrawerPopupActivity extends EvernoteFragmentActivity implements DrawerLayout.DrawerListener {

    protected static final TagLogger LOG = TagLogger.forClass(RightDrawerPopupActivity.class);
    /**
     * Looked up from the layout in onCreate; the back, home and touch handlers assume onCreate has
     * already run.
     */
    protected DrawerLayout drawerLayout;

    @Override
    public void onActionBarHomeIconClicked() {
        // An open drawer is closed instead of passing the action on; the drawer listener then
        // finishes the activity, so one press both closes and exits.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onActionBarHomeIconClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @TargetApi(20)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);

        // Off by default. When a subclass turns it on, the root view is padded by the left, right
        // and bottom system insets, with the top left at 0, and any failure is reported rather
        // than thrown.
        if (shouldApplyInsets()) {
            drawerLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, final WindowInsets windowInsets) {
                    try {
                        getWindow().getDecorView().getRootView().setPaddingRelative(windowInsets.getSystemWindowInsetLeft(),
                                0,
                                windowInsets.getSystemWindowInsetRight(),
                                windowInsets.getSystemWindowInsetBottom());
                        windowInsets.consumeSystemWindowInsets();
                    } catch (Throwable t) {
                        SystemUtils.reportException(new Exception("RightDrawerCeMenuActivity:onApplyWindowInsets() crashed"));
                    }
                    return windowInsets;
                }
            });
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        LOG.debug("onDrawerClosed()");
        closeAndFinish();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Below 1% open, e.g. an offset of 0.005 during a close gesture, the activity finishes
        // without waiting for onDrawerClosed.
        if (slideOffset < 0.01) {
            closeAndFinish();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public void onOutsideTouch(View v) {
        drawerLayout.closeDrawers();
        LOG.debug("onOutsideTouch()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug("onResume()");
        // Opening is delayed by 100 ms after every resume rather than done directly in onResume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LOG.debug("openDrawer()");
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }, 100);
    }

    protected void closeAndFinish() {
        finish();

        // Finish without a transition animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_popup_activity;
    }

    protected boolean shouldApplyInsets() {
        return false;
    }
}
