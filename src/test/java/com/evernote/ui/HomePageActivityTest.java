package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2Test.touch;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.NotesServiceSteps;
import com.obnevio.main.activity.MainActivity;

import config.ConfigManager;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.HostRunner;

/** The user's own home page, opened from the Me tab. */
@RunWith(HostRunner.class)
public class HomePageActivityTest {

    /** The page's Share, in its header's menu, opens the share sheet. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theHomePagesShareOpensItsSheet() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        waitUntil(() -> ConfigManager.getInstance().getValue("discovery_homepage_visible", false)); // a remote setting
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.maintab_p3).performClick();
        waitUntil(() -> main.findViewById(R.id.mine_yx_homepage) != null);
        touch(main.findViewById(R.id.mine_yx_homepage));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView notes = home.findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> shows(notes, "0 published")); // the page's answer
        ArrayList<View> more = new ArrayList<>();
        notes.findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        touch(more.get(0)); // the header's menu
        touch(find(menu(), "Share"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(onScreen(sheet.findViewById(R.id.share_wechat_btn)));
    }

    /** The window of the menu that shows over the page: the latest one opened. */
    private static View menu() {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        return WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
    }
}
