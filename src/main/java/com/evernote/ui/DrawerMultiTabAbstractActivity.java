/*
 * Runs a drawer activity that, in landscape, shows a left-pane fragment beside the main fragment,
 * and in portrait hides that pane and widens the right container to full width. initHomeFragment
 * and onConfigurationChanged both go through applyOrientation, which restores or creates the left
 * fragment, rebuilds the fragment arrays, then refreshes the toolbar and reattaches the skittles
 * controller to the current fragments and containers. getActiveFragments picks between the content
 * fragments and the drawer fragment by how far the drawer is open, and sync events follow that
 * choice. The overlay view is shared by the overlay touch listener and the skittles panel
 * callback.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.skittles.FragmentSkittles;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesProvider;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;

public abstract class DrawerMultiTabAbstractActivity extends DrawerAbstractActivity implements NoteListActions, SkittlesProvider {

    protected static final TagLogger logger = TagLogger.forTag(DrawerMultiTabAbstractActivity.class.getSimpleName());

    /**
     * When false, applyOrientation neither creates the left fragment nor shows its container, even
     * in landscape.
     */
    protected boolean showLeftPane = true;

    public EvernoteFragment leftFragment;

    /**
     * Fragments that receive sync events: this holds the main fragment plus the left fragment when
     * one exists, and drawerFragments holds only the home drawer fragment; both are rebuilt by
     * initFragmentArrays.
     */
    private EvernoteFragment[] normalFragments;
    private EvernoteFragment[] drawerFragments;

    protected View overlayView;

    private ViewGroup contentContainer;
    private ViewGroup sideContainer;

    /**
     * The panel's open state drives the dim overlay: opening fades it in over 200 ms, and closing
     * hides it at once without animation.
     */
    public FragmentSkittles skittlesController = new FragmentSkittles() {
        private void setOverlayVisible(boolean isVisible) {
            if (overlayView != null) {
                if (isVisible) {
                    overlayView.setVisibility(View.VISIBLE);
                    // Alpha is reset to 0 before animating so each reveal starts fully
                    // transparent, even if an earlier fade was cut short.
                    overlayView.setAlpha(0.0f);
                    overlayView.animate().alpha(1.0f).setDuration(200);
                } else {
                    overlayView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPanelVisibilityChanged(boolean open) {
            super.onPanelVisibilityChanged(open);
            // Overlay visibility follows the panel's open state.
            setOverlayVisible(open);
        }
    };

    public abstract EvernoteFragment createLeftFragment();

    private void initFragmentArrays() {
        // The array has 2 slots only when a left fragment exists, so the loop in handleSyncEvent
        // meets no empty slot for it.
        normalFragments = new EvernoteFragment[leftFragment != null ? 2 : 1];
        normalFragments[0] = mMainFragment;
        if (leftFragment != null) {
            normalFragments[1] = leftFragment;
        }
        drawerFragments = new EvernoteFragment[1];
        drawerFragments[0] = homeDrawerFragment;
    }

    @Override
    public boolean isSelectionActive() {
        // Selection mode is tied to landscape alone; in portrait this reports inactive whatever
        // setSelectionActive did.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void setSelectionActive(boolean active) {
        // Turning selection on hides the left pane; turning it off shows the pane again only in
        // landscape, since portrait keeps it hidden.
        if (active) {
            findViewById(R.id.left_fragment).setVisibility(View.GONE);
        } else if (isSelectionActive()) {
            findViewById(R.id.left_fragment).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initHomeFragment(Bundle savedInstanceState) {
        // do this first so that the left pane is created before initializing the home fragment
        int orientation = getResources().getConfiguration().orientation;
        // setupViews must run before applyOrientation so contentContainer and sideContainer are
        // set when setupSkittles passes them to the controller.
        setupViews();
        applyOrientation(orientation, savedInstanceState);
        super.initHomeFragment(savedInstanceState);
    }

    public EvernoteFragment[] getActiveFragments() {
        // A drawerOpenness above zero means the drawer is at least partly visible, so the drawer
        // fragment is targeted instead of the content fragments.
        if (drawerLayout != null && drawerOpenness > 0.0f) {
            return drawerFragments;
        }
        return normalFragments;
    }


    @Override
    public boolean isReadOnly() {
        // Read-only is derived from the hidden left pane: after setSelectionActive(true) in
        // landscape this returns true, which onKeyDown uses to leave selection on back.
        return findViewById(R.id.left_fragment).getVisibility() == View.GONE;
    }

    protected void applyOrientation(int orientation, Bundle savedInstanceState) {
        ViewGroup rightPaneView = findViewById(R.id.fragment_container);
        // After recreation the fragment manager already holds the left fragment under its tag, so
        // it is reused rather than added twice.
        if (savedInstanceState != null) {
            Fragment storedLeft = getSupportFragmentManager().findFragmentByTag("EVERNOTE_LEFT_FRAGMENT");
            if (storedLeft instanceof EvernoteFragment) {
                leftFragment = (EvernoteFragment) storedLeft;
            }
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.left_fragment).setVisibility(View.GONE);
            rightPaneView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The tag lookup keeps a second left fragment from being added when the field is null
            // but the manager still holds one.
            if (showLeftPane && leftFragment == null &&
                    getSupportFragmentManager().findFragmentByTag("EVERNOTE_LEFT_FRAGMENT") == null) {
                leftFragment = createLeftFragment();
                initFragmentArrays();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.left_fragment, leftFragment, "EVERNOTE_LEFT_FRAGMENT");
                // commitAllowingStateLoss lets this run from onConfigurationChanged after state is
                // saved; executePendingTransactions attaches the fragment right away so
                // setupSkittles below finds it in place.
                transaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            findViewById(R.id.left_fragment).setVisibility(showLeftPane ? View.VISIBLE : View.GONE);
        }
        refreshToolbar();
        setupSkittles();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        overlayView = findViewById(R.id.drawer_overlay);
        contentContainer = findViewById(R.id.fragment_container);
        sideContainer = findViewById(R.id.side_container);

        // A touch-down on the overlay first collapses an expanded panel; if the panel is collapsed
        // and closed it is hidden instead; otherwise the touch passes through.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!skittlesController.isCollapsed()) {
                        skittlesController.collapse();
                        return true;
                    } else if (skittlesController.isClosed()) {
                        skittlesController.onHidden();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setupSkittles() {
        skittlesController.removeFab();

        // Landscape is treated as tablet mode, which the controller uses when choosing between the
        // content and side containers.
        boolean tablet = ViewUtils.isLandscape(this);
        skittlesController.setShown(true, false);
        boolean removed = skittlesController.onFragmentsChanged(this, tablet, leftFragment, mMainFragment, contentContainer, sideContainer);
        // When onFragmentsChanged returns false, the overlay is hidden and the panel collapsed, so
        // no dim layer is left over after the layout changes.
        if (!removed && overlayView != null) {
            overlayView.setVisibility(View.GONE);
            skittlesController.collapse();
        }
    }

    @Override
    public Skittle forFragment(EvernoteFragment fragment) {
        // Only the fragment the controller is currently bound to gets a skittle; any other
        // fragment gets null.
        return skittlesController != null && skittlesController.getFragment() == fragment ?
                skittlesController :
                null;
    }

    /**
     * When a sync occurs, let the fragments do what ever they need to do
     */
    @Override
    protected boolean handleSyncEvent(final Context context, Intent intent) {
        EvernoteFragment[] frags = getActiveFragments();
        if (frags != null) {
            for (EvernoteFragment fragment : frags) {
                fragment.handleSyncEvent(context, intent);
            }
        }
        // The drawer fragment is notified separately only when it was not already in the active
        // set, so it handles each sync once.
        if (homeDrawerFragment != null && frags != drawerFragments) {
            homeDrawerFragment.handleSyncEvent(context, intent);
        }
        return false;
    }

    @Override
    public boolean canSelect() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing null skips the lookup of the saved left fragment; the current leftFragment field
        // is kept.
        applyOrientation(newConfig.orientation, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drawer_multitab_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        // Builds the arrays from the fragments present at this point; applyOrientation rebuilds
        // them when it creates a new left fragment.
        initFragmentArrays();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first collapses an expanded panel, then leaves selection by showing the left
            // pane again; default handling runs only if neither applies.
            if (skittlesController != null && !skittlesController.isCollapsed()) {
                skittlesController.collapse();
                return true;
            } else if (isSelectionActive() && isReadOnly()) {
                setSelectionActive(false);
                refreshToolbar();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshToolbar() {
        logger.debug("refreshToolbar()");
        super.refreshToolbar();
        EvernoteFragment f = getFocusedEvernoteFragment();
        if (f != null) {
            // The drawer is disabled whenever a fragment has focus.
            setDrawerEnabled(false);
        }
    }
}
