package com.evernote.note.composer;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.savedNote;
import static com.evernote.note.composer.NewNoteActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.util.ServiceLocator;

import host.ShadowCeEditorPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * In a left-to-right layout the note editor is the web editor (its page: host.ShadowCeEditorPage). A note written
 * there with a title, typed text and a picture from a file is saved; opened again it shows its body, and what is
 * typed then is saved into the same note.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WebEditorNoteTest {

    @Test
    public void noteWrittenInTheWebEditorIsSavedAndEditedAgain() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.ATTACHMENT, account))
                .setup().get();
        idle(20);
        File picture = new File(editor.getCacheDir(), "map.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Weekend plans");
        ShadowCeEditorPage.type(page(editor), "hike and picnic");
        back(editor);

        String[] note = savedNote(account);
        assertEquals("Weekend plans", note[0]);
        assertTrue(body(account, note[2]).matches(".*<en-note><div><en-media hash=\"\\w+\" type=\"image/png\"/>hike and picnic</div></en-note>"));

        Intent edit = new Intent(editor, NewNoteActivity.class).putExtra("NOTE_TYPE", 4).putExtra("note_guid", note[2]);
        editor = Robolectric.buildActivity(NewNoteActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().get();
        idle(20);
        assertEquals("hike and picnic", ShadowCeEditorPage.text(page(editor)));
        ShadowCeEditorPage.type(page(editor), " by the lake");
        back(editor);

        note = savedNote(account);
        assertEquals("Weekend plans", note[0]);
        assertTrue(body(account, note[2]).contains("hike and picnic by the lake</div>"));
        try (Cursor image = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT mime FROM resources WHERE note_guid=?", new String[]{note[2]})) {
            assertTrue(image.moveToFirst() && "image/png".equals(image.getString(0)) && !image.moveToNext());
        }
    }

    private static WebView page(Activity editor) {
        return (WebView) ((ViewGroup) editor.findViewById(R.id.edit_text_content)).getChildAt(0);
    }

    private static void back(Activity editor) throws Exception {
        idle(10);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
    }

    private static String body(Account2 account, String guid) throws Exception {
        return new String(account.getNoteProvider().openContentStream(guid, false).readAllBytes());
    }
}
