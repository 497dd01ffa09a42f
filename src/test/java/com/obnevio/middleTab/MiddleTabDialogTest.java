package com.obnevio.middleTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.common.support.QuickNoteManager;

import com.obnevio.scannable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;

/** The new-note dialog of the middle tab: its quick-note buttons. */
@RunWith(HostRunner.class)
public class MiddleTabDialogTest {

    @Test
    public void theDialogShowsTheQuickNoteButtonsFourToARow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MiddleTabDialog dialog = new MiddleTabDialog();
        dialog.show(activity.getSupportFragmentManager(), "middle_tab");
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup buttons = dialog.requireView().findViewById(R.id.middle_tab_create_note_container);
        int count = QuickNoteManager.INSTANCE.getQuickNoteTypes().size();
        assertTrue(count > 0);
        assertEquals(count, buttons.getChildCount());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int content = Math.min(dm.widthPixels, dm.heightPixels) - (int) (20 * dm.density);
        assertEquals(content / 4, buttons.getChildAt(0).getLayoutParams().width);
    }
}
