package com.evernote.ui.tablet;

import android.content.res.Configuration;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ScreenUtil;

/**
 * A tablet screen that can show a list and the opened item side by side.
 */
public abstract class TabletMainActivity extends EvernoteFragmentActivity {

    /**
     * Side by side only on a tablet held in landscape.
     */
    public boolean isDualPane() {
        return ScreenUtil.isTablet()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
