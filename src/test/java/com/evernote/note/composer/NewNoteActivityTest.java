package com.evernote.note.composer;

import static com.evernote.client.LinkedNotebookTest.device;
import static com.evernote.client.LinkedNotebookTest.signInOnDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;


import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.skittles.BaseSkittles;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.MainActivityTest;

import app.notestore.SyncChunkFilter;
import app.pagefile.PngPageCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A note written in the editor (the notes list's "Attachment" tile) with a picture, a title and text is saved
 * in the account's database when the user goes back. Right-to-left layouts get the native editor
 * (EditorManager); the web editor's page does not run here. A handwriting note's strokes are saved in its
 * picture, which opens again in the ink editor.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
public class NewNoteActivityTest {

    @Test
    public void noteWrittenInTheEditorIsSaved() throws Exception {
        Account2 account = signedIn();
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.ATTACHMENT, account))
                .setup().get();
        idle(20);
        // the "Attachment" tile opens the file picker: a picture on the device is picked
        File picture = new File(editor.getCacheDir(), "map.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Weekend plans");
        ((EditText) editor.findViewById(R.id.edit_text_content).findViewById(R.id.text)).setText("hike and picnic");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);

        String[] note = savedNote(account);
        assertEquals("Weekend plans", note[0]);
        // the body's ENML, with the text typed
        int length = Integer.parseInt(note[1]);
        assertEquals(true, length > "hike and picnic".length());

        // Opened again (the note view's Edit), the body changed and saved: the title stays.
        Intent edit = new Intent(editor, NewNoteActivity.class).putExtra("NOTE_TYPE", 4).putExtra("note_guid", note[2]);
        editor = Robolectric.buildActivity(NewNoteActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.edit_text_content).findViewById(R.id.text)).append(" by the lake");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        note = savedNote(account);
        assertEquals("Weekend plans", note[0]);
        assertEquals(length + " by the lake".length(), Integer.parseInt(note[1]));
        try (Cursor image = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT mime FROM resources WHERE note_guid=?", new String[]{note[2]})) {
            assertTrue(image.moveToFirst() && "image/png".equals(image.getString(0)) && !image.moveToNext());
        }
    }

    @Test
    public void audioTileAttachesARecordingFromTheDevice() throws Exception {
        Account2 account = signedIn();
        NewNoteActivity editor = recorded(account);
        ((EditText) editor.findViewById(R.id.title)).setText("Voice memo");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        try (Cursor audio = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT mime FROM resources WHERE note_guid=?", new String[]{savedNote(account)[2]})) {
            assertTrue(audio.moveToFirst() && audio.getString(0).startsWith("audio/"));
        }
    }

    @Test
    public void playFromAnAudioAttachmentsMenuOpensItInThePlayerAndAddsNothing() throws Exception {
        Account2 account = signedIn();
        NewNoteActivity editor = recorded(account);
        musicPlayer(editor);
        // a finger held on the attachment opens its menu
        // the recording is attached on the editor's own thread
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("the recording's attachment in the editor",
                () -> attachmentView(editor.findViewById(R.id.edit_text_content)) != null);
        View audio = attachmentView(editor.findViewById(R.id.edit_text_content));
        int[] at = new int[2];
        audio.getLocationInWindow(at);
        audio.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        View[] menu = new View[1];
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                dialog -> dialog.isShowing() && MainActivityTest.find(menu[0] = dialog.getWindow().getDecorView(), "Play") != null));
        audio.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        MainActivityTest.touch(MainActivityTest.find(menu[0], "Play"));
        Intent[] started = new Intent[1];
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);

        assertTrue(started[0] != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        assertEquals("audio/wav", started[0].getType());
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        try (Cursor audios = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT mime FROM resources WHERE note_guid=?", new String[]{savedNote(account)[2]})) {
            assertEquals(1, audios.getCount());
        }
    }

    @Test
    public void htmlSharedByAnotherAppIsSavedWithoutTheEditor() throws Exception {
        Account2 account = signedIn();
        Intent share = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE").setType("text/html")
                .putExtra(Intent.EXTRA_TITLE, "Recipe").putExtra(Intent.EXTRA_TEXT, "<p>two <b>eggs</b></p>");
        Robolectric.buildActivity(NewNoteAloneActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(share, account)).setup();
        idle(40);
        // the save, not on the main thread alone, writes the note's row last
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> android.database.DatabaseUtils.queryNumEntries(db, "notes") > 0);

        assertEquals("Recipe", savedNote(account)[0]);
    }

    @Test
    public void inkDrawnInAHandwritingNoteIsSavedWithIt() throws Exception {
        Account2 account = signedIn();
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.HANDWRITING, account))
                .setup().get();
        idle(20);
        draw(editor);

        String guid = savedNote(account)[2];
        File old;
        try (Cursor ink = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT hash, ink_signature FROM resources WHERE note_guid=?", new String[]{guid})) {
            assertTrue(ink.moveToFirst() && ink.getString(1).contains("width"));
            // the picture's file carries the page, which reads back with the stroke
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            old = new File(account.getNoteProvider().getResourcePath(guid, HashUtil.bytesToHex(ink.getBlob(0)), false, false));
            PngPageCodec.expandPageResources(new FileInputStream(old), dir, "page");
            DocumentModel page = DocumentModel.load(SAXParserFactory.newInstance().newSAXParser().getXMLReader(),
                    new FileInputStream(new File(dir, "page.meta")));
            assertEquals(1, page.findStrokes(page.getBounds(), false).size());
        }
        // opened again, a tap on the picture opens it in the ink editor
        Intent edit = new Intent(editor, NewNoteActivity.class).putExtra("NOTE_TYPE", 4).putExtra("note_guid", guid);
        editor = Robolectric.buildActivity(NewNoteActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().get();
        idle(20);
        ((View) editor.findViewById(R.id.view_wrapper).getParent().getParent()).performClick();
        idle(40);
        // with the stroke on its page
        app.notebook.NotebookController pad = ((com.evernote.eninkcontrol.ENInkControl) editor.findViewById(R.id.inkcontrol_id)).getDocument();
        DocumentModel shown = pad.loadPage(pad.getCurrentNotebookId(), pad.getPages().get(0).getId(), 0);
        assertEquals(1, shown.findStrokes(shown.getBounds(), false).size());
        // another stroke, saved: the new picture takes the old one's place, row and file
        draw(editor);
        try (Cursor ink = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT hash FROM resources WHERE note_guid=?", new String[]{guid})) {
            assertTrue(ink.getCount() == 1 && ink.moveToFirst() && !old.exists() && new File(account.getNoteProvider()
                    .getResourcePath(guid, HashUtil.bytesToHex(ink.getBlob(0)), false, false)).exists());
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // left to right: the web editor, as the notes list's Text note opens it
    public void notesWrittenOneAfterAnotherAndClosedWithBackShowNoErrorAndAreEachUploadedOnce() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        for (int i = 1; i <= 3; i++) {
            WebEditorNoteTest.write(account, "Note " + i, "line " + i);
        }
        WebEditorNoteTest.uploaded(account);
        // the saves on leaving wrote where the note is: the toast of a failed save is e.toString()
        assertFalse(ShadowToast.showedToast("java.io.IOException: No such file or directory"));

        SyncChunkFilter notes = new SyncChunkFilter();
        notes.setIncludeNotes(true);
        List<String> titles = new ArrayList<>();
        for (account3.Note kept : device(account).getFilteredSyncChunk(signInOnDevice(account, "tester"), 0, 100, notes).getNotes()) {
            titles.add(kept.getTitle());
        }
        assertEquals(3, titles.size());
        assertEquals(3, new HashSet<>(titles).size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // left to right: the web editor
    public void aDayPickedFromANewNotesReminderButtonIsSavedWithTheNote() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true); // exact alarms allowed, as the user did
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Dentist");
        host.ShadowCeEditorPage.type((android.webkit.WebView) ((ViewGroup) editor.findViewById(R.id.edit_text_content)).getChildAt(0), "call at nine");
        // the header's Reminder sets a reminder without a date and shows its menu, whose Add date opens the picker
        MainActivityTest.touch(editor.findViewById(R.id.note_header_reminder_button));
        View[] add = new View[1];
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> {
            List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                    editor.getWindowManager())).getViews();
            return (add[0] = MainActivityTest.find(windows.get(windows.size() - 1), "Add date")) != null && MainActivityTest.onScreen(add[0]);
        });
        MainActivityTest.touch(add[0]);
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
        DateTimePickerActivity picker = Robolectric.buildActivity(DateTimePickerActivity.class, open).setup().get();
        // the next month's 15th, then Done
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1); // the picker opens on tomorrow
        day.add(Calendar.MONTH, 1);
        ViewGroup calendar = picker.findViewById(R.id.calendar);
        TextView month = (TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1);
        String shown = month.getText().toString();
        MainActivityTest.touch(((ViewGroup) calendar.getChildAt(0)).getChildAt(2));
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> !shown.contentEquals(month.getText()));
        MainActivityTest.touch(MainActivityTest.find(calendar, "15"));
        MainActivityTest.touch(picker.findViewById(R.id.positive_button));
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(picker::isFinishing);
        shadowOf(editor).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(10);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> android.database.DatabaseUtils.queryNumEntries(
                db, "notes", "task_due_date IS NOT NULL") > 0);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(android.database.DatabaseUtils.longForQuery(db, "SELECT task_due_date FROM notes WHERE title='Dentist'", null));
        assertEquals(day.get(Calendar.MONTH) + "/15", due.get(Calendar.MONTH) + "/" + due.get(Calendar.DATE));
    }

    @Test
    public void twoLinesWithWordsStyledFromTheNativeBarAreStoredUploadedAndShownAgain() throws Exception {
        Account2 account = WebEditorNoteTest.signedInAfterFirstSync();
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // a phone that a finger touches is in touch mode
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().visible().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Boiler");
        EditText body = editor.findViewById(R.id.edit_text_content).findViewById(R.id.text);
        MainActivityTest.touch(body);
        body.append("pressure was low\ncheck the radiator valves\nbuy filters");
        ViewGroup bar = editor.findViewById(R.id.button_row);
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("the formatting bar", () -> MainActivityTest.onScreen(bar.findViewById(R.id.italic)));
        String[] words = {"pressure", "was", "check", "valves"};
        int[] buttons = {R.id.italic, R.id.rich_toolbar_bold_button, R.id.rte_toolbar_underline_action, R.id.format_highlight}; // Italic, Bold, Underline, Highlight
        for (int i = 0; i < 4; i++) {
            int start = body.getText().toString().indexOf(words[i]);
            body.setSelection(start, start + words[i].length());
            tap(bar.findViewById(buttons[i]));
        }
        // with the caret put by a touch at the end of a line: Bullets makes the last a bulleted line, To-do one after the second
        ViewGroup content = editor.findViewById(R.id.edit_text_content);
        touchAtEnd(body, body.length());
        tap(bar.findViewById(R.id.rich_toolbar_markup_list_button));
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("a bulleted line", () -> content.findViewById(R.id.bullet) != null);
        touchAtEnd(body, body.getText().toString().indexOf("valves") + 6);
        tap(bar.findViewById(R.id.checkbox));
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("a to-do line", () -> content.findViewById(R.id.checkbox) != null);
        View todo = (View) content.findViewById(R.id.checkbox).getParent();
        ((EditText) todo.findFocus()).append("call the plumber"); // typed where the focus went, the to-do's text
        MainActivityTest.touch(todo.findViewById(R.id.checkbox));
        idle(2);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        String guid = savedNote(account)[2];
        String stored = new String(account.getNoteProvider().openContentStream(guid, false).readAllBytes());
        WebEditorNoteTest.uploaded(account);
        String token = account.getAccountInfo().getAuthToken();
        String kept = device(account).getNote(token, savedNote(account)[2], true, false, false, false).getContent();
        for (String enml : new String[] {stored, kept}) {
            for (String part : new String[] {"<i>pressure</i> <b>was</b> low</div><div><u>check</u> the radiator ", "-evernote-highlight: true;\">valves</span>", "<en-todo checked=\"true\"/>call the plumber", "<ul><li>buy filters"}) {
                assertTrue(enml, enml.contains(part));
            }
        }
        // opened again: the two lines apart, each word in its style
        Intent edit = new Intent(editor, NewNoteActivity.class).putExtra("NOTE_TYPE", 4).putExtra("note_guid", savedNote(account)[2]);
        editor = Robolectric.buildActivity(NewNoteActivity.class, ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().get();
        idle(20);
        ViewGroup shown = editor.findViewById(R.id.edit_text_content);
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder();
        for (int c = 0; c < shown.getChildCount(); c++) {
            View line = shown.getChildAt(c).findViewById(R.id.text);
            if (line instanceof EditText) text.append(((EditText) line).getText()).append("\n");
        }
        assertTrue(text.toString(), text.toString().contains("pressure was low\ncheck the radiator valves"));
        assertTrue(((android.widget.CheckBox) shown.findViewById(R.id.checkbox)).isChecked());
        Class<?>[] styles = {android.text.style.StyleSpan.class, android.text.style.StyleSpan.class, android.text.style.UnderlineSpan.class,
                com.evernote.note.composer.richtext.EvernoteHighlightSpan.class};
        for (int i = 0; i < 4; i++) {
            int start = text.toString().indexOf(words[i]), end = start + words[i].length(), style = i == 0 ? 2 : 1; // italic, else bold
            assertEquals(words[i], 1, java.util.Arrays.stream(text.getSpans(start, end, styles[i])).filter(span -> text.getSpanStart(span) <= start
                    && text.getSpanEnd(span) >= end && (!(span instanceof android.text.style.StyleSpan) || ((android.text.style.StyleSpan) span).getStyle() == style)).count());
        }
    }

    @Test
    public void aListsSecondLineIndentedFromTheNativeBarIsStoredUploadedAndShownNestedAndOutdentedBack() throws Exception {
        Account2 account = WebEditorNoteTest.signedInAfterFirstSync();
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // a phone that a finger touches is in touch mode
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().visible().get();
        idle(20);
        ((EditText) editor.findViewById(R.id.title)).setText("Packing");
        ViewGroup content = editor.findViewById(R.id.edit_text_content);
        MainActivityTest.touch(content.findViewById(R.id.text));
        ((EditText) content.findViewById(R.id.text)).append("boots");
        ViewGroup bar = editor.findViewById(R.id.button_row);
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("the formatting bar", () -> MainActivityTest.onScreen(bar.findViewById(R.id.italic)));
        tap(bar.findViewById(R.id.rich_toolbar_markup_list_button));
        // typed on the keyboard: Enter twice ends the bulleted list, then a numbered list
        for (String key : new String[] {"\n", "laces", "\n", "\n", "socks", "Numbered list", "\n", "scarf"}) {
            if (key.equals("Numbered list")) {
                tap(bar.findViewById(R.id.rte_numbered_list_action));
            } else if (key.equals("\n")) {
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) editor.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
            } else {
                ((EditText) content.findFocus()).append(key);
            }
            idle(2);
        }
        // Indent on "laces" by mistake twice, so Outdent once; Indent on "scarf"; each a sub-item of the line before, shown further in
        View indent = MainActivityTest.find(bar, "Indent"), outdent = MainActivityTest.find(bar, "Outdent");
        touchAtEnd((EditText) MainActivityTest.find(content, "laces"), 5);
        for (View button : new View[] {indent, indent, outdent}) tap(button);
        touchAtEnd((EditText) MainActivityTest.find(content, "scarf"), 5);
        tap(indent);
        assertFalse(indent.isActivated() || outdent.isActivated());
        String[][] lists = {{"boots", "laces"}, {"socks", "scarf"}};
        for (String[] list : lists) {
            assertEquals(1, ((com.evernote.note.composer.richtext.Views.BulletViewGroup) ((View) MainActivityTest.find(content, list[1]).getParent()).getTag()).getIndentLevel());
            assertTrue(MainActivityTest.find(content, list[1]).getWidth() < MainActivityTest.find(content, list[0]).getWidth());
        }
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        String guid = savedNote(account)[2];
        String stored = new String(account.getNoteProvider().openContentStream(guid, false).readAllBytes());
        WebEditorNoteTest.uploaded(account);
        String kept = device(account).getNote(account.getAccountInfo().getAuthToken(), guid, true, false, false, false).getContent();
        for (String enml : new String[] {stored, kept}) {
            assertTrue(enml, enml.contains("<ul><li>boots<ul><li>laces</li></ul></li></ul><ol><li>socks<ol><li>scarf</li></ol></li></ol>"));
        }
        // opened again: shown nested; Outdent brings each sub-item back to the list's level
        Intent edit = new Intent(editor, NewNoteActivity.class).putExtra("NOTE_TYPE", 4).putExtra("note_guid", guid);
        editor = Robolectric.buildActivity(NewNoteActivity.class, ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().visible().get();
        idle(20);
        ViewGroup shown = editor.findViewById(R.id.edit_text_content);
        View outdentAgain = MainActivityTest.find(editor.findViewById(R.id.button_row), "Outdent");
        for (int level : new int[] {1, 0}) {
            for (String[] list : lists) {
                EditText item = (EditText) MainActivityTest.find(shown, list[1]);
                assertEquals(level, ((com.evernote.note.composer.richtext.Views.BulletViewGroup) ((View) item.getParent()).getTag()).getIndentLevel());
                assertEquals(level == 1, item.getWidth() < MainActivityTest.find(shown, list[0]).getWidth());
                if (level == 1) {
                    touchAtEnd(item, 5);
                    com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("Outdent", () -> item.hasFocus() && outdentAgain.isEnabled());
                    tap(outdentAgain);
                }
            }
        }
    }

    @Test
    public void aToDoLineAddedFromTheNativeBarGoesOnCtrlZAndComesBackOnCtrlShiftZ() throws Exception {
        Account2 account = WebEditorNoteTest.signedInAfterFirstSync();
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // a phone that a finger touches is in touch mode
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.TEXT, account)).setup().visible().get();
        idle(20);
        ViewGroup content = editor.findViewById(R.id.edit_text_content);
        MainActivityTest.touch(content.findViewById(R.id.text));
        ((EditText) content.findViewById(R.id.text)).append("boots");
        ViewGroup bar = editor.findViewById(R.id.button_row);
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("the formatting bar", () -> MainActivityTest.onScreen(bar.findViewById(R.id.checkbox)));
        tap(bar.findViewById(R.id.checkbox));
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("a to-do line", () -> content.getChildCount() == 2 && content.findViewById(R.id.checkbox) != null);
        // on a hardware keyboard: Ctrl+Z takes the to-do line away, Ctrl+Shift+Z puts it back
        for (int shift : new int[] {0, KeyEvent.META_SHIFT_ON}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                editor.dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON | shift));
            }
            int lines = shift == 0 ? 1 : 2;
            com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(lines + " lines", () -> content.getChildCount() == lines
                    && (content.findViewById(R.id.checkbox) != null) == (lines == 2));
        }
        assertEquals("boots", ((EditText) content.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    /** The formatting bar's button, scrolled into its row and touched, once the row's own scroll has run (a drawing of the screen moves it on). */
    private static void tap(View button) throws Exception {
        android.widget.HorizontalScrollView row = (android.widget.HorizontalScrollView) button.getParent().getParent();
        java.lang.reflect.Field field = android.widget.HorizontalScrollView.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        android.widget.OverScroller scroller = (android.widget.OverScroller) field.get(row);
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("the bar at rest", () -> {
            row.computeScroll();
            return scroller.isFinished();
        });
        row.scrollTo(button.getLeft(), 0);
        idle(1);
        MainActivityTest.touch(button);
        idle(2);
    }

    /** A finger's tap through the window on the text's line with that offset, at the offset, as a user puts the caret there. */
    private static void touchAtEnd(EditText text, int offset) throws Exception {
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        float x = at[0] + text.getTotalPaddingLeft() - text.getScrollX() + layout.getPrimaryHorizontal(offset);
        float y = at[1] + text.getTotalPaddingTop() - text.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            text.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle(2);
    }

    /** A stroke on the open ink page; the toolbar's up arrow saves the ink into the note, back saves the note. */
    public static void draw(NewNoteActivity editor) throws Exception {
        View paper = ((ViewGroup) editor.findViewById(R.id.inkcontrol_id)).getChildAt(0);
        for (int i = 0; i <= 10; i++) {
            paper.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? 0 : i == 10 ? 1 : 2, 100 + i * 20, 100 + i * 10, 0));
        }
        ViewGroup bar = editor.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        idle(20);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        // the note, saved, closes its editor (its draft may stay open with another screen's)
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil("the ink note's editor closed", editor::isFinishing);
    }

    /** The phone has a music player. */
    static void musicPlayer(Activity phone) throws Exception {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        IntentFilter plays = new IntentFilter(Intent.ACTION_VIEW);
        plays.addCategory(Intent.CATEGORY_DEFAULT);
        plays.addDataType("audio/*");
        shadowOf(phone.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(phone.getPackageManager()).addIntentFilterForActivity(player, plays);
    }

    /** The editor of the Audio tile, with its pick: no recorder here, so it asks for a recording on the device, a WAV of our own. */
    static NewNoteActivity recorded(Account2 account) throws Exception {
        return recorded(account, 1);
    }

    /** A silent WAV of ours (8 kHz, 16-bit, mono) that plays that many seconds, written to file. */
    public static File wav(File file, int seconds) throws Exception {
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(new byte[16000 * seconds]),
                new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false), 8000 * seconds), javax.sound.sampled.AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** The same, with a WAV that plays that many seconds. */
    static NewNoteActivity recorded(Account2 account, int seconds) throws Exception {
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.AUDIO, account))
                .setup().get();
        idle(30);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals("audio/*", pick.getType());
        File memo = wav(new File(editor.getCacheDir(), "memo.wav"), seconds);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(memo)));
        idle(20);
        return editor;
    }

    /** The view of the note's attachment in the editor. */
    static View attachmentView(View view) {
        if (view.getTag() instanceof com.evernote.note.composer.richtext.Views.ResourceViewGroup) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = attachmentView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The title, content length and guid of the one note stored. */
    static String[] savedNote(Account2 account) throws Exception {
        try (Cursor note = account.getDatabaseHelper().getReadableDatabase()
                .query("notes", new String[]{"title", "content_length", "guid"}, null, null, null, null, null)) {
            assertEquals(1, note.getCount());
            note.moveToFirst();
            return new String[]{note.getString(0), note.getString(1), note.getString(2)};
        }
    }

    /** Signed in as the login leaves it (the notes list tests' sign-in). */
    public static Account2 signedIn() {
        return com.evernote.ui.phone.DrawerNoteListActivityTest.signIn();
    }

    /** The intent of a tile of the notes list's new-note menu. */
    public static Intent tile(SkittleType type, Account2 account) {
        Intent intent = BaseSkittles.createIntentForType(RuntimeEnvironment.getApplication(), new Intent(), type, false, false);
        return ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
    }

    /** Lets the worker threads and the main thread's queue run. */
    public static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
