/*
 * A NoteListActivity marked as invoked from a third party. On tablets it turns on multi-select in
 * the list and replaces the inherited home-icon handling. There, the home click starts the raw
 * camera activity with CLEAR_TOP and finishes this one. Each new intent is passed to the main
 * fragment.
 */
package com.evernote.ui.tablet;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ScreenUtil;
import app.notes.nav.CeNavigation;

public class NoteListAloneActivity
        extends NoteListActivity {

    public NoteListAloneActivity() {
        // The flag is set in the constructor, so it is in place before any lifecycle callback
        // runs.
        mInvokedFromThirdParty = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ScreenUtil.isTablet2()) {
            EvernoteFragment f = mMainFragment;
            if (f != null && f instanceof NoteListFragment) {
                // This local mMainFragment shadows the field and is used only to enable
                // multi-select.
                NoteListFragment mMainFragment = (NoteListFragment) f;
                mMainFragment.setMultiSelect(true);
                // This registers on the field, which is the same object. It replaces the
                // finish-only interceptor the superclass's onCreate installed just before.
                this.mMainFragment.setHomeIconClickedListener(new EvernoteFragment.HomeIconInterceptor() {
                    @Override
                    public boolean interceptHomeIconClick(EvernoteFragment fragment) {
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(getApplicationContext(), CeNavigation.CameraActivityResolver.RawCameraResolver.resolveRawActivityClass());
                        startActivity(intent);
                        finish();
                        return true;
                    }
                });
            }
        }
    }

    // @see android.app.Activity#onNewIntent(android.content.Intent)
    @Override
    protected void onNewIntent(final Intent intent) {
        // If no main fragment exists, the new intent is dropped.
        if (mMainFragment != null) {
            mMainFragment.handleIntent(intent);
        }
    }
}
