package com.obnevio.main;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import account3.LinkedNotebookSync;
import app.common.support.QuickNoteManager;
import app.user.ProfileManager;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.SyncService;
import com.evernote.note.composer.WebEditorNoteTest;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.helper.AppURIBrokerActivity;
import com.evernote.ui.notebook.NotebookActivityTest;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverHubNoteSearchActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.scannable.MagicMineActivityTest;
import com.obnevio.scannable.MagicProfileActivity;
import com.obnevio.search.fragment.SearchFragment;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.share.dialog.ShareNoteDialog;
import config.ConfigManager;
import deeplink.DeepLinkHandler;
import host.ServedPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.notes.NotesService;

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
    public void theSearchTabFindsANoteAndTheOtherTabsStillOpenAfterIt() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        quickNote(account, "Groceries", "milk and bread");
        OfflineSearchQueries.startSearchIndexing(account);
        waitUntil(() -> account.getAccountInfo().isSearchIndexed());
        com.evernote.ui.phone.SearchActivityTest.indexed(account, "bread");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.maintab_p1).performClick();
        waitUntil(() -> main.getMainTabIndex() == 1 && searchScreen(main) != null);
        // the search screen runs embedded in the tab, in its own window (a root the tab's views are not looked up in)
        EditText input = searchScreen(main).findViewById(R.id.search_textview);
        input.setText("bread");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        java.util.function.BooleanSupplier found = () -> {
            android.widget.ListView results = searchScreen(main).findViewById(R.id.list);
            for (int i = 0; results != null && results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
                if (find(results.getAdapter().getView(i, null, results), "Groceries") != null) {
                    return true;
                }
            }
            return false;
        };
        waitUntil(found);
        assertTrue(found.getAsBoolean());

        main.findViewById(R.id.maintab_p3).performClick();
        java.util.function.BooleanSupplier mine = () -> main.getMainTabIndex() == 3 && main.getSupportFragmentManager()
                .getFragments().stream().anyMatch(tab -> tab instanceof MineFragment && tab.isVisible());
        waitUntil(mine);
        assertTrue(mine.getAsBoolean());
    }

    /** The Search tab opened with a saved search shows it on its home, laid out, where the rows' recycling threw. */
    @Test
    public void theSearchTabShowsASavedSearchOnItsHome() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NotesService.account("tester").saveSearch("Food", "bread");
        NotebookActivityTest.sync(account, account.getDatabaseHelper().getReadableDatabase(), "SELECT count(*) FROM saved_searches");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.maintab_p1).performClick();
        waitUntil(() -> searchScreen(main) != null && find(laidOut(main.getWindow().getDecorView()), "Food") != null);
        View saved = find(laidOut(main.getWindow().getDecorView()), "Food");
        View field = searchScreen(main).findViewById(R.id.search_textview);
        assertTrue(saved.getGlobalVisibleRect(new android.graphics.Rect()) && field.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void aNoteSharedForThePublicOpensFromADiscoveryTagsPageAndItsSearchFindsIt() throws Exception {
        Activity note = groceriesPage(null);
        assertTrue(ServedPage.text(note.findViewById(R.id.wv)).contains("milk and bread")); // the note's page, its body
        note.findViewById(R.id.like_rl).performClick();
        waitUntil(() -> "1".contentEquals(((TextView) note.findViewById(R.id.like_count)).getText()));
        assertEquals("1", ((TextView) note.findViewById(R.id.like_count)).getText().toString());

        Activity search = Robolectric.buildActivity(EverHubNoteSearchActivity.class).setup().visible().get();
        EditText input = search.findViewById(R.id.note_search_edittext);
        input.setText("bread");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> search.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        assertTrue(shows(laidOut(search.findViewById(R.id.recycler_view)), "Groceries"));
    }

    /** A search sent while the one before it is still answered shows its own results, not the earlier one's. */
    @Test
    public void aSearchSentWhileTheLastIsAnsweredShowsItsOwnResults() throws Exception {
        shareGroceriesForThePublic();
        Activity search = Robolectric.buildActivity(EverHubNoteSearchActivity.class).setup().visible().get();
        EditText input = search.findViewById(R.id.note_search_edittext);
        input.setText("bread");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("cheese"); // in no shared note
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View none = search.findViewById(R.id.search_result_empty);
        waitUntil(none::isShown);
        assertFalse(search.findViewById(R.id.recycler_view).isShown());
    }

    /**
     * The share sheet of a note on its discovery page offers no Moments or QQ; a reader who is not its author is
     * refused its Unpublish (the sheet says so), and the note stays published.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aReaderWhoIsNotTheAuthorCannotUnpublishTheNoteFromItsShareSheet() throws Exception {
        Activity note = groceriesPage("colleague");
        Dialog sheet = published(note);
        assertFalse(onScreen(sheet.findViewById(R.id.share_wechat_moments)) || onScreen(sheet.findViewById(R.id.share_qq)));
        assertTrue(onScreen(sheet.findViewById(R.id.share_wechat_session)));
        touch(sheet.findViewById(R.id.publish_cancel));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // confirm
        waitUntil(() -> "Could not stop sharing".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Could not stop sharing", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
        published(note).dismiss(); // the note's sheet, opened again, still shows it published
    }

    /** The share sheet of the discovery page's note, once it shows the note published. */
    private static Dialog published(Activity note) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        touch(note.findViewById(R.id.share));
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView state = sheet.findViewById(R.id.publish_text);
        waitUntil(() -> "Already published".contentEquals(state.getText()));
        assertEquals("Already published", state.getText().toString());
        return sheet;
    }

    /**
     * The discovery page of the note "Groceries" that tester shared for the public, opened from its tag's page by reader
     * (null: tester), who signs in once tester has logged out on the profile.
     */
    public static Activity groceriesPage(String reader) throws Exception {
        shareGroceriesForThePublic();
        if (reader != null) {
            Activity profile = Robolectric.buildActivity(MagicProfileActivity.class).setup().visible().get();
            profile.findViewById(R.id.amsc_settings_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_confirm).performClick();
            waitUntil(profile::isFinishing);
            NotesServiceSteps.signIn(reader, "secret");
        }
        Activity page = Robolectric.buildActivity(EverhubTopicListActivity.class, EverhubTopicListActivity
                .createTagIntent(RuntimeEnvironment.getApplication(), "Shared")).setup().visible().get();
        RecyclerView notes = page.findViewById(R.id.noteslistview);
        waitUntil(() -> notes.getAdapter().getItemCount() == 3); // the tag's header, the note, the list's end
        View row = find(laidOut(notes), "Groceries");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(EverHubNoteDetailWebActivity.class.getName(), opened.getComponent().getClassName());
        Activity note = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, opened).setup().visible().get();
        TextView author = note.findViewById(R.id.nickname);
        waitUntil(() -> "tester".contentEquals(author.getText()) && ServedPage.text(note.findViewById(R.id.wv)) != null);
        return note;
    }

    /** The home page lists the user's shared notes under the user's own profile, which the Me tab then shows too. */
    @Test
    public void theUsersHomePageListsTheNotesTheyShared() throws Exception {
        MainActivity main = shareGroceriesForThePublic();
        MagicMineActivityTest.rename("Tess");
        RecyclerView notes = homePage(main).findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> notes.getAdapter().getItemCount() == 3); // the user's header, the note, the list's end
        assertTrue(shows(laidOut(notes), "Groceries") && shows(notes, "1 published") && shows(notes, "Tess"));
        main.findViewById(R.id.maintab_p3).performClick();
        waitUntil(() -> main.findViewById(R.id.mine_user_name) != null);
        assertEquals("Tess", ((TextView) main.findViewById(R.id.mine_user_name)).getText().toString());
    }

    @Test
    public void theHomePagesEditOpensTheProfileEditor() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        Activity home = homePage(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get());
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> shows(laidOut(notes), "Edit"));
        find(notes, "Edit").performClick();

        assertEquals(NewProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The header's picture opens the official backgrounds (Cancel closes them); the second picked and OK shows in the
     * header and is uploaded, so the home page opened again has it.
     */
    @Test
    public void theHeadersPictureChangesTheHomePagesBackground() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Activity home = homePage(main);
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        RecyclerView wallpapers = home.findViewById(R.id.rv_bg_change);
        View chooser = home.findViewById(R.id.bg_chooser_layout);
        waitUntil(() -> shows(laidOut(notes), "Edit"));
        ImageView header = notes.findViewById(R.id.background_image);
        header.performClick();
        waitUntil(() -> chooser.isShown() && wallpapers.getChildCount() > 1);
        assertTrue(chooser.isShown());
        home.findViewById(R.id.btn_bg_cancel).performClick();
        waitUntil(() -> !chooser.isShown());
        header.performClick();
        waitUntil(() -> chooser.isShown() && wallpapers.getChildCount() > 1);
        wallpapers.getChildAt(0).findViewById(R.id.iv_bg).performClick();
        wallpapers.getChildAt(1).findViewById(R.id.iv_bg).performClick();
        home.findViewById(R.id.btn_bg_ok).performClick();
        waitUntil(() -> !chooser.isShown() && header.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(header.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // the wallpaper's picture

        homePage(main);
        waitUntil(() -> String.valueOf(ProfileManager.getInstance().getBackgroundUrl()).endsWith("/wallpaper-2.png"));
        assertTrue(ProfileManager.getInstance().getBackgroundUrl().endsWith("/wallpaper-2.png"));
    }

    /** The user's own home page, opened from the main screen once the remote setting shows it. */
    private static Activity homePage(MainActivity main) throws Exception {
        waitUntil(() -> ConfigManager.getInstance().getValue("discovery_homepage_visible", false)); // a remote setting
        HomePageActivity.start(main);
        return Robolectric.buildActivity(HomePageActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    /** The window of the search screen that the Search tab embeds, once it is there. */
    private static View searchScreen(MainActivity main) {
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof SearchFragment && tab.getView() != null) {
                return ((ViewGroup) tab.getView().findViewById(com.obnevio.scannable.R.id.fragment_container)).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * A note published from the preview that its editor's Share public link (in the toolbar of a co-space account's
     * note, offered by a remote setting) and the share dialog's Publish open: the page shows it, and its publish lists
     * it on the home page.
     */
    @Test
    public void aNotePublishedFromItsScreensPublicLinkIsListedOnTheUsersHomePage() throws Exception {
        groceries();
        ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getPreferences().edit()
                .putBoolean("VELVI_TRA_ENABLED", true).apply(); // a co-space account
        waitUntil(() -> ConfigManager.getInstance().getValue("discovery_homepage_visible", false)); // the remote settings
        Activity note = WebEditorNoteTest.open(Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get(), "Groceries");
        java.util.ArrayList<View> item = new java.util.ArrayList<>();
        note.getWindow().getDecorView().findViewsWithText(item, "Share public link", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(item.size() == 1 && item.get(0).isShown());
        item.get(0).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareNoteDialog);
        Activity preview = previewFromTheShareDialog(note);
        WebView page = preview.findViewById(R.id.preview_note_web_view);
        assertTrue(ServedPage.text(page).contains("Groceries") && ServedPage.text(page).contains("milk and bread"));
        preview.findViewById(R.id.preview_note_action_button).performClick(); // the preview's publish
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertTrue(preview.isFinishing());
        assertEquals("Published successfully", ShadowToast.getTextOfLatestToast());
        Activity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(preview).getNextStartedActivity()).setup().visible().get();
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> notes.getAdapter().getItemCount() == 3); // the user's header, the note, the list's end
        assertTrue(shows(laidOut(notes), "Groceries"));
    }

    /**
     * A first-time publisher's preview shows the instruction; the share dialog of a note published from it shows it
     * published, and its Unpublish (confirmed) takes the note off the user's home page; a second note, never shared,
     * shows as not published.
     */
    @Test
    public void aPublishedNotesShareDialogShowsItPublishedAndUnpublishesIt() throws Exception {
        MainActivity main = shareDialogOfGroceries(true);
        Activity preview = previewFromTheShareDialog(main);
        View instruction = preview.findViewById(R.id.preview_instruction_mask);
        waitUntil(instruction::isShown); // the instruction over the page, for a user who has published nothing yet
        assertTrue(instruction.isShown());
        TextView publish = preview.findViewById(R.id.preview_note_action_button);
        assertEquals("Publish", publish.getText().toString());
        publish.performClick();
        waitUntil(preview::isFinishing);
        Dialog dialog = shareDialogShowing(main, preview.getIntent().getDataString(), "Published");
        dialog.findViewById(R.id.unpublish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // confirm
        waitUntil(() -> !dialog.isShowing());
        RecyclerView notes = homePage(main).findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> shows(laidOut(notes), "0 published"));
        assertFalse(shows(notes, "Groceries"));
        shareDialogShowing(main, quickNote(ServiceLocator.accountManager().getActiveOrDefault(), "Tent", "pack the tent"), "Not published");
    }

    /** The preview that the latest share dialog's Publish opens, once its page shows. */
    private static Activity previewFromTheShareDialog(Activity screen) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.publish).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewNoteWebActivity.class.getName(), opened.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(PreviewNoteWebActivity.class, opened).setup().visible().get();
        waitUntil(() -> ServedPage.text(preview.findViewById(R.id.preview_note_web_view)) != null);
        return preview;
    }

    /** The share dialog of the note of that guid, once it shows the note's publish state as state. */
    private static Dialog shareDialogShowing(MainActivity main, String guid, String state) throws Exception {
        ShareNoteDialog.Companion.show(main, guid, null, false, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView shown = dialog.findViewById(R.id.publishDesc);
        waitUntil(() -> state.contentEquals(shown.getText()));
        assertEquals(state, shown.getText().toString());
        return dialog;
    }

    /** The signed-in user's note "Groceries", synced and shared for the public from its share dialog (its link copied). */
    private static MainActivity shareGroceriesForThePublic() throws Exception {
        MainActivity main = shareDialogOfGroceries(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        waitUntil(clipboard::hasPrimaryClip);
        return main;
    }

    /** The main screen with the share dialog of the signed-in user's note "Groceries", synced (loadPublishInfo: its publish offered). */
    private static MainActivity shareDialogOfGroceries(boolean loadPublishInfo) throws Exception {
        String guid = groceries();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShareNoteDialog.Companion.show(main, guid, null, false, loadPublishInfo);
        return main;
    }

    /** The guid of the note "Groceries" of the signed-in user (whose phone is bound, which sharing asks for), synced. */
    private static String groceries() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        LinkedNotebookSync phone = new LinkedNotebookSync();
        phone.setPhoneNumber("13800000000");
        account.getAccountInfo().setUserMobile(phone); // the phone bound to the account, which sharing asks for
        quickNote(account, "Groceries", "milk and bread");
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(account, db, "SELECT count(*) = 1 FROM notes WHERE usn > 0");
        String guid;
        try (Cursor note = db.rawQuery("SELECT guid FROM notes WHERE title = 'Groceries'", null)) {
            note.moveToFirst();
            guid = note.getString(0);
        }
        return guid;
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

    /** The home's notes list starts below its header, whose upgrade and OCR icons show. */
    @Test
    public void theHomesNotesListStartsBelowItsHeaderWithItsIcons() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        waitUntil(() -> main.findViewById(R.id.homeHeaderView) != null);
        View header = laidOut(main.getWindow().getDecorView()).findViewById(R.id.homeHeaderView);
        View list = main.findViewById(R.id.fragment_container_home_note_list);
        android.graphics.Rect shown = new android.graphics.Rect();
        android.graphics.Rect top = new android.graphics.Rect();
        list.getGlobalVisibleRect(shown);
        header.getGlobalVisibleRect(top);

        assertTrue(shown + " under " + top, onScreen(header) && onScreen(list) && shown.top >= top.bottom);
        assertTrue(onScreen(main.findViewById(R.id.icon_home_header_tire)) && onScreen(main.findViewById(R.id.icon_home_header_ocr)));
    }

    /** The tab bar's New shows its picture on a phone's screen, and a touch on it opens the new-note choices. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTabBarsNewOpensTheNewNoteChoices() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        ImageView add = laidOut(main.getWindow().getDecorView()).findViewById(R.id.maintab_menu);
        assertTrue(onScreen(add) && add.getDrawable() != null);

        touch(add);
        ViewGroup choices = main.findViewById(R.id.maintab_menu_container);
        waitUntil(() -> choices.getChildCount() > 0);
        assertEquals(QuickNoteManager.INSTANCE.getQuickNoteTypes().size(), choices.getChildCount());
        assertTrue(onScreen(laidOut(main.getWindow().getDecorView()).findViewById(R.id.maintab_menu_container)) && onScreen(choices.getChildAt(0)));
    }

    /** Whether the view shows: shown, with a width and a height, and in the window. */
    public static boolean onScreen(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** A finger's tap at the view's centre, sent through its window (its root view), as a user touches it. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    public static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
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
        // A tap while the account's sync still runs cancels it (MineFragment): tap again as a user who waits.
        waitUntil(() -> !SyncService.isSyncInProgress(account));
        main.findViewById(R.id.mine_area_sync).performClick();
        waitUntil(() -> status.getText().toString().startsWith("Last synced"));
        assertEquals(View.GONE, main.findViewById(R.id.mine_btn_sync_pb).getVisibility());
    }

    public static View find(View view, String text) {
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
