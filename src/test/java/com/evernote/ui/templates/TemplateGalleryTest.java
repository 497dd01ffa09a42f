package com.evernote.ui.templates;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NewNoteActivityTest;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;

import host.ShadowCeEditorPage;
import host.TemplatePages;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A new note's editor page has a templates button: the template gallery opens on its page and lists the template
 * site's templates (standin.templates.TemplateSite; both pages: host.TemplatePages). Left with back, the note stays
 * empty; the template picked there becomes the note, which is saved with it.
 */
@RunWith(start.HostRunner.class)
public class TemplateGalleryTest {

    @Test
    public void templatePickedInTheGalleryBecomesTheNewNote() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class,
                NewNoteActivityTest.tile(SkittleType.TEXT, account)).setup().get();
        idle(20);
        WebView note = page(editor.getWindow().getDecorView());
        Activity gallery = gallery(editor);
        gallery.onBackPressed();
        returned(editor, gallery);
        assertEquals("", ShadowCeEditorPage.text(note));

        gallery = gallery(editor);
        WebView list = page(gallery.getWindow().getDecorView());
        for (int i = 0; i < 100 && TemplatePages.titles(list).isEmpty(); i++) idle(1);
        assertEquals(Arrays.asList("Meeting notes", "To-do list", "Weekly plan"), TemplatePages.titles(list));
        TemplatePages.pick(list, "To-do list");
        returned(editor, gallery);
        assertTrue(ShadowCeEditorPage.text(note).startsWith("To-do list"));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        // the web editor saves on its save thread (the page answering on the main thread), the note's row last
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> android.database.DatabaseUtils.queryNumEntries(db, "notes") > 0);
        try (Cursor saved = account.getDatabaseHelper().getReadableDatabase().query("notes", new String[]{"guid"},
                null, null, null, null, null)) {
            assertTrue(saved.moveToFirst() && saved.getCount() == 1);
            String body = new String(account.getNoteProvider().openContentStream(saved.getString(0), false).readAllBytes());
            assertTrue(body, body.contains("<en-todo checked=\"false\"/>Second task</div>"));
        }
    }

    private Intent started;

    /** The user taps the editor page's templates button: the gallery opens. */
    private Activity gallery(NewNoteActivity editor) throws Exception {
        TemplatePages.tapTemplates(page(editor.getWindow().getDecorView()));
        idle(10);
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TemplateGalleryActivity.class.getName(), started.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(TemplateGalleryActivity.class, started).setup().get();
        idle(10);
        return gallery;
    }

    /** The gallery closed: its result goes back to the editor. */
    private void returned(NewNoteActivity editor, Activity gallery) throws Exception {
        idle(5);
        assertTrue(gallery.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle(20);
    }

    static WebView page(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = page(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
