/*
 * Behaves like the phone note view activity but inflates the tablet full-screen layout.
 */
package com.evernote.ui.tablet;

import com.evernote.R;
import com.evernote.ui.phone.DrawerNoteViewActivity;

public class DrawerTabletNoteViewFullScreenActivity extends DrawerNoteViewActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.drawer_tablet_noteview_fullscreen_activity;
    }
}
