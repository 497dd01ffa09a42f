/*
 * Hosts settings screens behind the pin lock inside a custom toolbar layout. onCreate hands the
 * activity to a PinLockHandler, then moves the preference content into setting_layout. onStart,
 * onStop, onDestroy and onActivityResult forward to that same handler, which may cover the screen
 * and launch the pin prompt. Fragments registered through addPermissionCallback receive the
 * permission results this activity gets. startActivity calls that throw show a toast instead of
 * crashing.
 */
package com.evernote.ui.pinlock;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.EnPreferenceActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.UsageSessionTracker;
import com.evernote.util.ToastUtils;
import com.obnevio.privacy.PrivacyPolicy;
import com.evernote.client.tracker.Tracker;

import config.ConfigManager;
import app.user.ProfileManager;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class LockablePreferenceActivity extends EnPreferenceActivity {
    protected final static TagLogger LOGGER = TagLogger.forClass(LockablePreferenceActivity.class);
    public Toolbar mToolBar;

    /**
     * One handler per activity; its onCreate must run before its other methods, since it sets the
     * activity they finish or cover.
     */
    private PinLockHandler mPinLockHandler = new PinLockHandler();

    /**
     * Fragments fed permission results; add, remove and dispatch all lock on this list.
     */
    private final List<Fragment> mPermissionCallbacks = new ArrayList<>();

    /**
     * Runs after super.onCreate, so the preference content is already the first child of
     * android.R.id.content; that view is moved into setting_layout's content frame, which then
     * takes its place.
     */
    private void prepareLayout() {
        ViewGroup rootContent = findViewById(android.R.id.content);

        View contentView = rootContent.getChildAt(0);

        RelativeLayout proLayout = (RelativeLayout) View.inflate(this, R.layout.setting_layout, null);
        AvatarImageView avatarFace = proLayout.findViewById(R.id.avatar_face);
        if (avatarFace != null) {
            // Cancels any earlier load first. The profile avatar is used only for a logged-in
            // profile user with discovery_homepage_visible on (default false); otherwise the
            // account's avatar is used.
            avatarFace.cancelLoad();
            if (ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
                avatarFace.loadUrlWithSize(ProfileManager.getInstance().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
            } else {
                avatarFace.loadUrlWithSize(getAccount().getAccountInfo().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
            }
        }
        // The content view must leave its old parent before joining the new frame, because Android
        // throws IllegalStateException when adding a view that already has a parent.
        rootContent.removeAllViews();

        FrameLayout contentLayout = proLayout.findViewById(R.id.content);

        contentLayout.addView(contentView);

        rootContent.addView(proLayout);

        mToolBar = proLayout.findViewById(R.id.toolbar);
        ActionBarUtils.setToolbarTitle(this, mToolBar, getTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionBarTitle();
    }

    public void addPermissionCallback(@NonNull Fragment fragment) {
        synchronized(mPermissionCallbacks) {
            mPermissionCallbacks.add(fragment);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LOGGER.debug("onActivityResult()");

        // The handler gets the first look; super runs only when there is no handler or it returns
        // false, that is, for request codes it does not claim.
        if (mPinLockHandler == null || !mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPinLockHandler.onCreate(this);

        prepareLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler's receiver and drops its activity reference, so a later
        // failed-passcode broadcast finishes nothing.
        mPinLockHandler.onDestroy(this);
    }

    @Override
    protected void onPause() {
        LOGGER.info("onPause():: for =" + getComponentName());
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results reach PermissionManager first, then the framework, then each registered
        // fragment.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        synchronized(mPermissionCallbacks) {
            // Iterates over a copy, so a fragment that removes itself during dispatch (the monitor
            // is reentrant) causes no ConcurrentModificationException.
            for (Fragment callback : new ArrayList<>(mPermissionCallbacks)) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        LOGGER.info("onResume():: Making decision for =" + getComponentName());
        super.onResume();
        UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return new Object();
    }

    @Override
    protected void onStart() {
        // Called before super.onStart, so the blackout and the prompt launch are decided first.
        mPinLockHandler.onStart(this);

        super.onStart();
        if (PrivacyPolicy.isPrivacyUpToDate()) {
            Tracker.activityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        // A finishing activity gets no bonus; only a recreate for a configuration change adds one.
        if (!isFinishing()) {
            if (isChangingConfigurations()) {
                // the activity is being recreated for a configuration change, so extend the grace period
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.SCREEN_ROTATION_WITH_RECREATE);
            }
        }

        // The bonus is recorded before the handler's onStop, which reads
        // PinLockHelper.getGracePeriod.
        mPinLockHandler.onStop(this);

        super.onStop();
        if (PrivacyPolicy.isPrivacyUpToDate()) {
            Tracker.activityStopped(this);
        }
        PinLockHelper.refreshTimeLastActive(true);
    }

    public void removePermissionCallback(@NonNull Fragment fragment) {
        synchronized(mPermissionCallbacks) {
            mPermissionCallbacks.remove(fragment);
        }
    }

    protected void setActionBarTitle() {
        if (mToolBar != null) {
            TextView titleView = mToolBar.findViewById(R.id.title);
            titleView.setText(getTitle());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Any exception, such as ActivityNotFoundException when no app handles the intent, becomes
        // a long toast instead of a crash.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(R.string.no_apps_found, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.show(R.string.no_apps_found, Toast.LENGTH_LONG);
        }
    }
}
