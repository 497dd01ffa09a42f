package com.obnevio.scannable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.selroria.PreferenceHelper;

import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.http.MagicDatabase;
import com.evernote.android.multishotcamera.util.ScannerUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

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
