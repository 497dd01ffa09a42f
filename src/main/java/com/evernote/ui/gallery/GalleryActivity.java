/*
 * Hosts the gallery fragment in a tablet or phone layout and hands it the launch intent, activity
 * results, dialog creation and state saving. Each result and each saved state reaches the fragment
 * before the superclass handles it. Every creation clears the shared thumbnail cache, and every
 * resume records a gallery page view. The screen also reports itself as pin-lockable, so the app's
 * lock can cover it.
 */
package com.evernote.ui.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ScreenUtil;

import logging2.TagLogger;

import cache.CacheManager;

public class GalleryActivity extends EvernoteFragmentActivity {

    protected static final TagLogger LOG = TagLogger.forClass(GalleryActivity.class);

    @Override
    public EvernoteFragment createFragment() {
        return new GalleryFragment();
    }

    @Override
    protected int getLayoutId() {
        return ScreenUtil.isTablet2() ? R.layout.tablet_main : R.layout.phone_main;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // The fragment sees the result first; the superclass still receives it afterwards.
        mMainFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The launch intent is handed to the fragment after the superclass has finished onCreate.
        mMainFragment.handleIntent(intent);
        CacheManager.getInstance().clear();

        LOG.info("cleared thumbnail cache...");
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        // A dialog from the fragment takes precedence; null means the fragment does not own this
        // id, so the superclass builds it.
        Dialog dialog = mMainFragment.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackPageView("/gallery");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The fragment writes its state into the same bundle before the superclass saves.
        mMainFragment.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getGAName() {
        return "GalleryActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
