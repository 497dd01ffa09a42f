/*
 * Hosts one NoteListFragment in the note list layout and supplies skittles to its fragments. The
 * skittles are created lazily, only on tablets, tied to the fragment panel container, and released
 * when the activity is destroyed. Clicking the home icon finishes this activity. The screen can be
 * PIN locked.
 */
package com.evernote.ui.tablet;

import android.os.Bundle;

import com.evernote.R;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.SkittlesProvider;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesFactory;
import com.evernote.util.ScreenUtil;

public class NoteListActivity extends EvernoteFragmentActivity implements SkittlesProvider {

    private Skittle skittles;

    @Override
    public Skittle forFragment(final EvernoteFragment fragment) {
        // Created at most once, on the first request on a tablet; on other screens every call
        // returns null.
        if (this.skittles == null && ScreenUtil.isTablet2()) {
            this.skittles = SkittlesFactory.createSkittles(this, R.id.fragment_panel_container);
        }
        return this.skittles;
    }

    @Override
    public EvernoteFragment createFragment() {
        return NoteListFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMainFragment != null) {
            // Added after super.onCreate, which is where mMainFragment gets its value; when it is
            // still null, no interceptor is set.
            mMainFragment.setHomeIconClickedListener(new EvernoteFragment.HomeIconInterceptor() {
                @Override
                public boolean interceptHomeIconClick(EvernoteFragment fragment) {
                    NoteListActivity.this.finish();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skittles stay null if they were never requested or the device is not a tablet, hence the
        // check.
        if (this.skittles != null) {
            this.skittles.onDestroy();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_note_list;
    }

    @Override
    public String getGAName() {
        return "NoteListActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
