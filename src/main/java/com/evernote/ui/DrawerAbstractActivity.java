package com.evernote.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.R;
import com.evernote.help.Tutorial;
import com.evernote.util.ActionBarUtils;

import logging2.TagLogger;

/**
 * An activity whose main fragment sits next to a navigation drawer holding the HomeDrawerFragment.
 * Layouts without a drawer (the multi-tab one) leave drawerLayout null; everything here then does
 * nothing.
 */
public abstract class DrawerAbstractActivity extends EvernoteFragmentActivity implements Tutorial.TutorialHost {

    protected static final TagLogger LOG = TagLogger.forClass(DrawerAbstractActivity.class);

    private static final String HOME_DRAWER_FRAGMENT = "HOME_DRAWER_FRAGMENT";

    protected DrawerLayout drawerLayout;
    protected HomeDrawerFragment homeDrawerFragment;
    /** How far the drawer is open, from 0 (closed) to 1 (open). */
    protected float drawerOpenness;
    private boolean drawerEnabled = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                    drawerOpenness = slideOffset;
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    drawerOpenness = 0.0f;
                    refreshToolbar();
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    drawerOpenness = 1.0f;
                    refreshToolbar();
                }
            });
        }
        // The drawer state may have been set before the views existed.
        setDrawerEnabled(drawerEnabled);
        initHomeFragment(savedInstanceState);
    }

    /**
     * Adds the drawer's HomeDrawerFragment, or finds the one restored with the activity.
     */
    protected void initHomeFragment(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment stored = fragmentManager.findFragmentByTag(HOME_DRAWER_FRAGMENT);
        if (stored instanceof HomeDrawerFragment) {
            homeDrawerFragment = (HomeDrawerFragment) stored;
            return;
        }
        if (findViewById(R.id.home_drawer_container) == null) {
            return;
        }
        homeDrawerFragment = new HomeDrawerFragment();
        fragmentManager.beginTransaction()
                .add(R.id.home_drawer_container, homeDrawerFragment, HOME_DRAWER_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /**
     * A disabled drawer is closed and cannot be swiped open.
     */
    public void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public boolean isDrawerEnabled() {
        return drawerEnabled;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void openDrawer() {
        if (drawerLayout != null && drawerEnabled) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    protected void setStatusBarGrayBg() {
        ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.gray_44));
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The drawer steps open or close the drawer and are done at once.
     */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle extras) {
        switch (id) {
            case OPEN_DRAWER:
                return new Tutorial.TutorialStep(id) {
                    @Override
                    public void execute() {
                        openDrawer();
                        complete();
                    }
                };
            case CLOSE_DRAWER:
                return new Tutorial.TutorialStep(id) {
                    @Override
                    public void execute() {
                        closeDrawer();
                        complete();
                    }
                };
            default:
                LOG.debug("loadTutorialStep - no step for " + id);
                return null;
        }
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        if (homeDrawerFragment != null) {
            homeDrawerFragment.setMaskVisibility(visible);
        }
    }
}
