/*
 * A note view activity variant for third-party launches. It chooses the tablet or phone drawer
 * shell layout and flags itself as invoked from a third party.
 */
package com.evernote.ui.phone;

import android.os.Bundle;
import com.evernote.R;

import com.evernote.util.ScreenUtil;

import logging2.TagLogger;

public class DrawerNoteViewAloneActivity extends DrawerNoteViewActivity {

    protected static final TagLogger ALONE_LOGGER = TagLogger.forTag(DrawerNoteViewAloneActivity.class.getSimpleName());


    @Override
    protected int getLayoutId() {
        return ScreenUtil.isTablet2() ? R.layout.fragment_shell_drawer_tablet : R.layout.fragment_shell_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set after super.onCreate, so the base onCreate, including the in-note
        // trigger setup, runs before it becomes true.
        mInvokedFromThirdParty = true;
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewAloneActivity";
    }
}
