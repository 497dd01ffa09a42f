package com.obnevio.scannable;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NewNoteActivityTest;
import com.evernote.note.composer.WebEditorNoteTest;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.user.ProfileManager;
import config.ConfigManager;

/** The scanner's Me page of a signed-in account: its name and the premium card, and a nickname changed in the editor. */
@RunWith(start.HostRunner.class)
public class MagicMineActivityTest {

    /** The account's profile, which has no avatar, arrives while the page is open; the card offers premium. */
    @Test
    public void aFreeAccountWithoutAnAvatarIsNamedAndOfferedPremium() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MagicMineActivity me = Robolectric.buildActivity(MagicMineActivity.class).setup().get();
        ProfileManager.getInstance().saveUserInfo(new com.obnevio.discoveryinxiang.model.CommonUserInfo());
        ProfileManager.getInstance().requestProfile();
        TextView name = me.findViewById(R.id.amsc_settings_user_name);
        TextView card = me.findViewById(R.id.amsc_premium_title);
        waitUntil(() -> "tester".equals(ProfileManager.getInstance().getNickname()) && card.getText().length() > 0);
        assertEquals("tester", name.getText().toString());
        assertTrue(name.isShown());
        assertEquals("Get Premium", card.getText().toString());
    }

    @Test
    public void aNewNicknameShowsOnTheMePageAtOnce() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        rename("Tess");
        MagicMineActivity me = Robolectric.buildActivity(MagicMineActivity.class).setup().get();
        TextView name = me.findViewById(R.id.amsc_settings_user_name);
        waitUntil(() -> "Tess".contentEquals(name.getText()));
        assertEquals("Tess", name.getText().toString());
    }

    /** The app started signed out, then a sign-in: the Me tab's first opening names the user from its page request's answer. */
    @Test
    public void theMeTabFirstOpenedAfterASignInShowsTheName() throws Exception {
        Robolectric.buildActivity(MagicHomeActivity.class, new Intent()).setup();
        NotesServiceSteps.signIn("tester", "secret");
        waitUntil(() -> ConfigManager.getInstance().getValue("discovery_feed_visible", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.maintab_p3).performClick();
        waitUntil(() -> main.findViewById(R.id.mine_user_name) != null
                && "tester".contentEquals(((TextView) main.findViewById(R.id.mine_user_name)).getText()));
        assertEquals("tester", ((TextView) main.findViewById(R.id.mine_user_name)).getText().toString());
    }

    /** The page draws its own header (the message centre and the close at its top): the window shows no "Notes" bar above it. */
    @Test
    public void theMePageShowsItsOwnHeaderAtTheTopWithNoWindowBarAboveIt() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MagicMineActivity me = Robolectric.buildActivity(MagicMineActivity.class).setup().visible().get();
        int[] at = new int[2];
        me.findViewById(android.R.id.content).getLocationInWindow(at);
        assertNull(me.getSupportActionBar());
        assertEquals(0, at[1]);
        assertTrue(me.findViewById(R.id.amsc_setting_complete).isShown());
    }

    /** The account row of the Me page opens the profile, whose back arrow, account info and Log out show; Log out signs out and closes it. */
    @Test
    public void logOutOnTheProfileFromTheMePageSignsOut() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        MagicMineActivity me = Robolectric.buildActivity(MagicMineActivity.class).setup().get();
        me.findViewById(R.id.amsc_settings_user_info).performClick();
        Intent opened = shadowOf(me).getNextStartedActivity();
        assertEquals(MagicProfileActivity.class.getName(), opened.getComponent().getClassName());
        MagicProfileActivity profile = Robolectric.buildActivity(MagicProfileActivity.class, opened).setup().visible().get();
        com.obnevio.main.MainActivityTest.laidOut(profile.getWindow().getDecorView());
        View logout = profile.findViewById(R.id.amsc_settings_logout);
        assertTrue(onScreen(profile.findViewById(R.id.amsc_profile_back)) && onScreen(profile.findViewById(R.id.amsc_profile_manage_account))
                && onScreen(logout));
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_confirm).performClick();
        waitUntil(profile::isFinishing);
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
    }

    /** Two handwriting notes, each saved with its picture, go up: the Me tab tells what is left of the month's 60 MB and the share used. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theMeTabShowsWhatIsLeftOfTheMonthsUploadsAfterTwoNotesWithPicturesGoUp() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        assertEquals("0% of this month's upload limit used", ((TextView) meTab().findViewById(R.id.mine_account_usage_desc)).getText().toString());
        for (int i = 0; i < 2; i++) {
            NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class,
                    NewNoteActivityTest.tile(SkittleType.HANDWRITING, account)).setup().get();
            NewNoteActivityTest.idle(20);
            NewNoteActivityTest.draw(editor);
        }
        WebEditorNoteTest.uploaded(account);
        waitUntil(() -> account.getAccountInfo().getUploaded() > 0);
        long used = account.getAccountInfo().getUploaded() * 100 / (60 << 20);
        MainActivity main = meTab();
        TextView left = main.findViewById(R.id.mine_account_remain_space);
        TextView usage = main.findViewById(R.id.mine_account_usage_desc);
        assertEquals("57 MB left / 60 MB", left.getText().toString());
        assertTrue(used > 0 && onScreen(left) && onScreen(usage));
        assertEquals(used + "% of this month's upload limit used", usage.getText().toString());
    }

    /** The main screen opened now, its Me tab touched: the account's lines written. */
    private static MainActivity meTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        touch(main.findViewById(R.id.maintab_p3));
        waitUntil(() -> main.findViewById(R.id.mine_account_usage_desc) != null
                && ((TextView) main.findViewById(R.id.mine_account_usage_desc)).length() > 0);
        return main;
    }

    /** The signed-in user gives a new nickname in the profile editor and saves it; the service keeps it. */
    public static void rename(String nickname) throws Exception {
        NewProfileActivity editor = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        ((TextView) editor.findViewById(R.id.nickname_edit)).setText(nickname);
        shadowOf(editor).clickMenuItem(R.id.menu_save_profile);
        waitUntil(() -> editor.isFinishing() && nickname.equals(ProfileManager.getInstance().getNickname()));
    }
}
