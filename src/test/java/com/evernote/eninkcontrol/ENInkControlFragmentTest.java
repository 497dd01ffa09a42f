package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.notebook.NotebookController;
import app.notebook.PageResource;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;
import com.evernote.eninkcontrol.pageview.PageUpdater;

import bplist.BplistParser;
import bplist.BplistWriter;
import bplist.PlistDict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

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

    /** A page loaded again while its save is still pending is the page with the new stroke. */
    @Test
    public void pageLoadedWhileSavingKeepsNewStroke() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ENInkControlFragment fragment = new ENInkControlFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        NotebookController notebooks = ((ENInkControl) fragment.getView()).inkManager;
        long notebookId = notebooks.getCurrentNotebookId();
        PageResource editing = notebooks.getEditingPage2();
        AtomicBoolean saved = new AtomicBoolean();
        notebooks.addListener(new NotebookController.Listener() {
            @Override
            public void onPageChanged(long guid, int changeType) {
                if (changeType == 3) {
                    saved.set(true);
                }
            }

            @Override
            public void onNotebookRefreshed() {
            }
        });

        PageUpdater page = new PageUpdater(notebooks.loadPage(notebookId, editing.getId(), editing.getKind()), notebookId, null);
        page.lockWrite();
        DocumentModel loaded;
        try {
            page.model.addStroke(Stroke.create(2f, Color.BLACK), null);
            notebooks.renderPage(page, true, false);
            loaded = notebooks.loadPage(notebookId, editing.getId(), editing.getKind());
        } finally {
            page.unlockWrite();
        }
        waitFor(saved::get);

        assertTrue(saved.get());
        assertEquals(page.model.getItems().size(), loaded.getItems().size());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
