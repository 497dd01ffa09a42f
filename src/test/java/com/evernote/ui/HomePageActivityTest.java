package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2Test.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.NotesServiceSteps;
import com.obnevio.main.MainActivityTest;
import com.obnevio.main.activity.MainActivity;

import config.ConfigManager;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.HostRunner;

/** The user's own home page, opened from the Me tab. */
@RunWith(HostRunner.class)
public class HomePageActivityTest {

    /**
     * The page's Share, in its header's menu, opens its sheet. A page is no note: the sheet shows no note's publish row
     * (nor the rows with no action here, nor the WeChat ones), each channel it shows goes its way (no messaging app on this phone: the word
     * for it; Copy link: the page's link), and its X closes it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theHomePagesShareOpensItsSheet() throws Exception {
        HomePageActivity home = ownHomePage();
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        Dialog sheet = share(notes);
        for (int row : new int[] {R.id.publish_view, R.id.share_pic_btn, R.id.share_email_btn, R.id.share_wechat_session, R.id.share_wechat_moments}) {
            assertFalse(onScreen(sheet.findViewById(row)));
        }
        for (int row : new int[] {R.id.share_qq, R.id.share_qzone_btn}) {
            ShadowToast.reset();
            touch(share(notes).findViewById(row));
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(home.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        }
        touch(share(notes).findViewById(R.id.share_link));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("scannable://openDiscoveryHomePage?userID="));
        sheet = share(notes);
        touch(sheet.findViewById(R.id.close_icon));
        Dialog closed = sheet;
        waitUntil(() -> !closed.isShowing());
        assertFalse(sheet.isShowing());
    }

    /** Another user's page, opened from the author of a note of theirs: its sheet offers no Copy link. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void anotherUsersPagesSheetOffersNoCopyLink() throws Exception {
        Activity note = MainActivityTest.groceriesPage("colleague");
        touch(note.findViewById(R.id.author_layout));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(note).getNextStartedActivity()).setup().visible().get();
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> shows(notes, "1 published")); // the page's answer
        assertFalse(onScreen(share(notes).findViewById(R.id.share_link)));
    }

    /** The sheet that the header's menu's Share opens, once it shows. */
    private static Dialog share(RecyclerView notes) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        ArrayList<View> more = new ArrayList<>();
        notes.findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        touch(more.get(0)); // the header's menu
        touch(find(menu(), "Share"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(onScreen(sheet.findViewById(R.id.share_qq)));
        return sheet;
    }

    /** The window of the menu that shows over the page: the latest one opened. */
    private static View menu() {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        return WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
    }

    /** Signed in, the Me tab's My home page opened, its answer shown. */
    public static HomePageActivity ownHomePage() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        waitUntil(() -> ConfigManager.getInstance().getValue("discovery_homepage_visible", false)); // a remote setting
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.maintab_p3).performClick();
        waitUntil(() -> main.findViewById(R.id.mine_yx_homepage) != null);
        touch(main.findViewById(R.id.mine_yx_homepage));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> shows(notes, "0 published")); // the page's answer
        return home;
    }
}
