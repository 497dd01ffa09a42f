package com.obnevio.main;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.helper.AppURIBrokerActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import config.ConfigManager;
import deeplink.DeepLinkHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The scanner's main screen: the discovery links open its discovery tab with the hot tags, the message link the messages; the home's title picks the notebook it shows. */
@RunWith(start.HostRunner.class)
public class MainActivityTest {

    @Test
    public void theDiscoveryLinksOpenTheDiscoveryTabWithItsTags() throws Exception {
        for (String uri : new String[] {"scannable://openDiscoveryList", "scannable://discoverPublicNotebook"}) {
            Intent link = DeepLinkHandler.getIntentForDeepLink(NotesServiceSteps.signIn("tester", "secret"),
                    RuntimeEnvironment.getApplication(), uri);
            // the remote settings (served by the stand-in) show a signed-in user the discovery tab
            waitUntil(() -> ConfigManager.getInstance().getValue("discovery_feed_visible", false));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().visible().get();
            waitUntil(() -> main.getMainTabIndex() == 2 && shows(main.getWindow().getDecorView(), "Shared"));

            assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
            assertEquals(2, main.getMainTabIndex());
            assertTrue(shows(main.getWindow().getDecorView(), "Discover") && shows(main.getWindow().getDecorView(), "Shared"));
        }
    }

    @Test
    public void aDiscoveryTagOpensItsPageWhichStaysOpen() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        Activity page = Robolectric.buildActivity(EverhubTopicListActivity.class, EverhubTopicListActivity
                .createTagIntent(RuntimeEnvironment.getApplication(), "Travel")).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void theMessageLinkOpensTheMessagesThroughTheMainScreen() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        Activity broker = Robolectric.buildActivity(AppURIBrokerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/ViewMessage"))).setup().get();
        Intent next = shadowOf(broker).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MineMessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNotebookPickedFromTheHomeTitleIsShownThere() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Toolbar title = main.findViewById(R.id.toolbar);
        title.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity notebooks = Robolectric.buildActivity(NotebookActivity.class, next).setup().get();
        waitUntil(() -> shows(notebooks.getWindow().getDecorView(), "tester's notebook"));
        View row = find(notebooks.getWindow().getDecorView(), "tester's notebook");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil(() -> "tester's notebook".contentEquals(title.getTitle()));

        assertEquals("tester's notebook", String.valueOf(title.getTitle()));
    }

    /** A manual sync from the Me tab that fails (a note's text file is lost) shows as failed; without that note the next one is done. */
    @Test
    public void aFailedSyncOnTheMeTabShowsAsFailedAndTheNextOneSucceeds() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        ContentValues note = new ContentValues();
        for (String column : new String[] {"guid", "notebook_guid", "title", "content_hash", "source_app"}) {
            note.put(column, "lost");
        }
        for (String column : new String[] {"content_length", "usn", "cached", "created", "updated"}) {
            note.put(column, 0);
        }
        note.put("dirty", 1);
        note.put("is_active", 1);
        db.insertOrThrow("notes", null, note);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.maintab_p3).performClick();
        waitUntil(() -> main.findViewById(R.id.mine_area_sync) != null);
        TextView status = main.findViewById(R.id.mine_btn_sync_desc);

        main.findViewById(R.id.mine_area_sync).performClick();
        waitUntil(() -> status.getText().toString().startsWith("Last sync failed"));
        assertEquals(View.GONE, main.findViewById(R.id.mine_btn_sync_pb).getVisibility());
        db.delete("notes", "guid = 'lost'", null);
        main.findViewById(R.id.mine_area_sync).performClick();
        waitUntil(() -> status.getText().toString().startsWith("Last synced"));
        assertEquals(View.GONE, main.findViewById(R.id.mine_btn_sync_pb).getVisibility());
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
