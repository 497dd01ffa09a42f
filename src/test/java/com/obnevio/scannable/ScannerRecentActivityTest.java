package com.obnevio.scannable;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.selroria.PreferenceHelper;

import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.http.MagicDatabase;
import com.evernote.android.multishotcamera.util.ScannerUserUtil;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.obnevio.notebook.activity.NotebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Recent files: the documents that the scanner saved are listed, each row showing its title and page count, and the
 * list takes the room below the screen's header.
 */
@RunWith(start.HostRunner.class)
public class ScannerRecentActivityTest {

    @Test
    public void theRecentListShowsEachSavedDocumentWithItsTitleAndPageCount() throws Exception {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        long now = System.currentTimeMillis();
        save("guid-1", "Receipt", 3, now - 60_000L);
        save("guid-2", "Contract", 1, now);

        ScannerRecentActivity activity = Robolectric.buildActivity(ScannerRecentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.amsc_recent_file_list);
        // the list is read off the main thread (Room refuses it), which on a busy machine may take longer than a set time
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> list.getAdapter().getItemCount() >= 2);

        List<String> rows = new ArrayList<>();
        // The user scrolls through the list; the newest file comes first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.amsc_recent_doc_title) + " " + text(row, R.id.amsc_recent_numbers));
        }
        assertEquals("[Contract 1, Receipt 3]", rows.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.amsc_recent_list_empty).getVisibility());
        assertTrue("the list has no room", list.getHeight() > 0);
    }

    /** A note picked on the "Saved to notes" tab and deleted: the question says what happens, the note goes to the trash. */
    @Test
    public void deletingASavedNoteAsksThatItGoesToTheTrash() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        String guid = quickNote(account, "Receipt", "scanned");
        ScannerRecentActivity activity = Robolectric.buildActivity(ScannerRecentActivity.class).setup().visible().get();
        activity.findViewById(R.id.amsc_recent_server).performClick();
        waitUntil(() -> activity.findViewById(R.id.list) != null && shows(activity.findViewById(R.id.list), "Receipt"));
        ListView notes = activity.findViewById(R.id.list);
        View row = find(notes, "Receipt");
        while (row.getParent() != notes) {
            row = (View) row.getParent();
        }
        int position = notes.getPositionForView(row);
        notes.getOnItemLongClickListener().onItemLongClick(notes, row, position, notes.getItemIdAtPosition(position));
        waitUntil(() -> activity.findViewById(R.id.amsc_recent_delete).isShown());
        activity.findViewById(R.id.amsc_recent_delete).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The selected notes will be moved to the trash.", shadowOf(question).getMessage().toString());

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        BooleanSupplier inTrash = () -> {
            try (Cursor note = db.rawQuery("SELECT guid FROM notes WHERE is_active = 0 AND guid = ?", new String[] {guid})) {
                return note.moveToFirst();
            }
        };
        waitUntil(inTrash);
        assertTrue("the note is not in the trash", inTrash.getAsBoolean());
    }

    /** The notebooks screen's Done shows its word and, tapped where it shows, closes the screen. */
    @Test
    public void theNotebooksScreensDoneClosesIt() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        NotebookActivity notebooks = Robolectric.buildActivity(NotebookActivity.class).setup().visible().get();
        View screen = notebooks.getWindow().getDecorView();
        waitUntil(() -> shows(screen, "tester's notebook"));
        View done = find(screen, "Done");
        assertTrue("no Done shows", done != null && done.isShown() && done.getWidth() > 0);
        int[] at = new int[2];
        done.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + done.getWidth() / 2f, at[1] + done.getHeight() / 2f, 0));
        }
        waitUntil(notebooks::isFinishing);
        assertTrue(notebooks.isFinishing());
    }

    private static void save(String guid, String title, int pages, long time) throws InterruptedException {
        Document document = new Document();
        document.setGuid(guid);
        document.setTitle(title);
        document.setCount(pages);
        document.setShareTime(time);
        document.setUpdateTime(time);
        document.setUserId(ScannerUserUtil.INSTANCE.getUserId());
        // Room refuses the main thread, as the scanner's own writes run on its io scheduler.
        Thread writer = new Thread(() -> MagicDatabase.Companion.instance().documentDao().insert(document));
        writer.start();
        writer.join();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
