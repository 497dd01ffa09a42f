package com.evernote.eninkcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The ink editor's fragment creates its control, which draws on the paper texture. */
@RunWith(start.HostRunner.class)
public class ENInkControlFragmentTest {

    @Test
    public void inkEditorViewIsCreated() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ENInkControlFragment fragment = new ENInkControlFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fragment.getView() instanceof ENInkControl);
        assertTrue(((ENInkControl) fragment.getView()).getChildAt(0) instanceof PageCanvasRenderView);
    }
}
