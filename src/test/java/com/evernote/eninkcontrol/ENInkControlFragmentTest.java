package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;

import bplist.BplistParser;
import bplist.BplistWriter;
import bplist.PlistDict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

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

    /** The ink store's meta file keeps an accented attachment name through a save and a load. */
    @Test
    public void storeMetaKeepsAccentedName() throws Exception {
        PlistDict meta = new PlistDict();
        meta.putString("name", "Caf\u00e9.png");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        assertTrue(BplistWriter.write(meta, saved));

        PlistDict loaded = (PlistDict) BplistParser.parse(new ByteArrayInputStream(saved.toByteArray()), saved.size(), false);
        assertEquals("Caf\u00e9.png", loaded.getString("name"));
    }
}
