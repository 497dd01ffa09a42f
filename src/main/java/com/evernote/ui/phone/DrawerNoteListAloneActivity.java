/*
 * A note list activity variant that flags itself as invoked from a third party. It picks the
 * tablet or phone drawer shell layout from the screen check. A new intent sent to an existing
 * instance is passed on to the main fragment, so that fragment can react to the new request.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import com.evernote.R;

import com.evernote.util.ScreenUtil;

import logging2.TagLogger;

public class DrawerNoteListAloneActivity extends DrawerNoteListActivity {

    protected static final TagLogger ALONE_LOGGER = TagLogger.forTag(DrawerNoteListAloneActivity.class.getSimpleName());

    @Override
    protected int getLayoutId() {
        return ScreenUtil.isTablet2() ? R.layout.fragment_shell_drawer_tablet : R.layout.fragment_shell_drawer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set only after super.onCreate, so the base setup runs with the flag's
        // earlier value.
        mInvokedFromThirdParty = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The main fragment may not exist yet, in which case the intent is handled only by the
        // superclass.
        if (getMainFragment() != null) {
            getMainFragment().handleIntent(intent);
        }
    }

    @Override
    public String getGAName() {
        return "DrawerNoteListAloneActivity";
    }
}
