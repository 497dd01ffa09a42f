package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.obnevio.main.MainActivityTest;

import app.selroria.PreferenceHelper;

/**
 * The sign-in screen against the notes service's stand-in: the terms must be ticked, no network is said so, an
 * account's lookup opens its password page (a wrong password is refused), a new account registers, signs out and
 * signs in again, and a phone number without an account opens the phone sign-up. Each account signed in here syncs:
 * its notebook comes down and its new note goes up.
 */
@RunWith(HostRunner.class)
public class LandingSignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void continueWithoutAgreeingToTheTermsIsRefusedWithTheAppsMessage() {
        LandingActivityV7 activity = openSignIn();

        ((TextView) activity.findViewById(R.id.email)).setText("someone@example.com");
        activity.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.must_agree_to_the_terms), ShadowToast.getTextOfLatestToast());
        assertNull(activity.msDialogMessage);
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
    }

    @Test
    public void withoutANetworkTheSignInErrorDialogSaysSo() {
        LandingActivityV7 activity = openSignIn();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        ((CheckBox) activity.findViewById(R.id.agree_legal_terms_checkbox)).setChecked(true);
        ((TextView) activity.findViewById(R.id.email)).setText("someone@example.com");
        activity.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_network_unavailable), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
    }

    @Test
    public void theNotesListOpensSignInWhereTheAccountAndThenItsRightPasswordSignIn() throws Exception {
        openSignIn();
        Robolectric.buildActivity(DrawerNoteListActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class, started).setup().get();
        LoginFragmentV7 login = (LoginFragmentV7) lookUp(activity, "tester");
        assertEquals("tester", ((TextView) login.getView().findViewById(R.id.username_dropdown)).getText().toString());
        signIn(login, "wrong");
        waitUntil(() -> activity.msDialogMessage != null);
        assertTrue(activity.msDialogMessage.startsWith(app.getString(R.string.login_incorrect)));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.msDialogMessage));
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        signIn(login, "secret");
        waitUntil(activity::isFinishing);
        assertEquals("tester", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());
    }

    @Test
    public void aNewUserRegistersSignsOutAndSignsInAgainWithAWrongThenTheRightPassword() throws Exception {
        LandingActivityV7 activity = openSignIn();
        lookUp(activity, "tester").getView().findViewById(R.id.create_account_button).performClick();
        waitUntil(() -> activity.getStateFragment().getPosition() == 0);
        View page = activity.getStateFragment().getPageFragment(0).getView();
        ((TextView) page.findViewById(R.id.email_edittext)).setText("newuser@example.com");
        ((TextView) page.findViewById(R.id.password_edittext)).setText("newpass1");
        page.findViewById(R.id.register_button).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("newuser", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());
        com.obnevio.scannable.MagicProfileActivity profile =
                Robolectric.buildActivity(com.obnevio.scannable.MagicProfileActivity.class).setup().get();
        profile.findViewById(R.id.amsc_settings_logout).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.amsc_dialog_logout_title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_confirm).performClick();
        waitUntil(profile::isFinishing);
        LandingActivityV7 again = openSignIn();
        LoginFragment login = (LoginFragment) lookUp(again, "newuser@example.com");
        signIn(login, "newpass2");
        waitUntil(() -> again.msDialogMessage != null);
        assertEquals(app.getString(R.string.incorrect_password_error), again.msDialogMessage);
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        signIn(login, "newpass1");
        waitUntil(again::isFinishing);
        assertEquals("newuser", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());
    }

    @Test
    public void aPhoneNumberWithoutAnAccountSignsUpWithTheCodeSentToIt() throws Exception {
        LandingActivityV7 activity = openSignIn();
        View page = lookUp(activity, "13800000000").getView();
        assertEquals("13800000000", ((TextView) page.findViewById(R.id.phone_number)).getText().toString());
        page.findViewById(R.id.get_verification_code).performClick();
        waitUntil(() -> standin.scanner.ScannerService.sentCode("13800000000") != null);
        String code = standin.scanner.ScannerService.sentCode("13800000000");
        ((TextView) page.findViewById(R.id.verification_code)).setText(code.replace(code.charAt(0), code.charAt(0) == '1' ? '2' : '1'));
        ((TextView) page.findViewById(R.id.password)).setText("newpass1");
        page.findViewById(R.id.signup_btn).performClick();
        waitUntil(() -> activity.msDialogMessage != null);
        assertTrue(activity.msDialogMessage.contains(app.getString(R.string.register_error_session_expired)));
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        ((TextView) page.findViewById(R.id.verification_code)).setText(code);
        page.findViewById(R.id.signup_btn).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("13800000000", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());
    }

    @Test
    public void signingOutFromTheProfileRemovesTheAccountAndTheNotesListAsksToSignIn() throws Exception {
        com.evernote.client.NotesServiceSteps.signIn("tester", "secret");
        com.obnevio.scannable.MagicProfileActivity profile =
                Robolectric.buildActivity(com.obnevio.scannable.MagicProfileActivity.class).setup().get();
        profile.findViewById(R.id.amsc_settings_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_cancel).performClick();
        assertTrue(ServiceLocator.accountManager().hasActiveAccount());
        profile.findViewById(R.id.amsc_settings_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_confirm).performClick();
        waitUntil(profile::isFinishing);
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        Robolectric.buildActivity(DrawerNoteListActivity.class).setup();
        assertEquals(LandingActivityV7.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in by the screens, the account is the system's; Log out and its confirm, touched, take it from the system too. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSignOutByTouchesLeavesTheSystemNoAccountOfTheApp() throws Exception {
        LandingActivityV7 landing = openSignIn();
        continueByTouches(landing, "tester");
        signIn((LoginFragment) landing.getStateFragment().getPageFragment(1), "secret");
        waitUntil(landing::isFinishing);
        android.accounts.AccountManager system = android.accounts.AccountManager.get(app);
        assertEquals(1, system.getAccountsByType("com.obnevio.scannable").length);
        com.obnevio.scannable.MagicProfileActivity profile =
                Robolectric.buildActivity(com.obnevio.scannable.MagicProfileActivity.class).setup().visible().get();
        MainActivityTest.touch(MainActivityTest.laidOut(profile.getWindow().getDecorView()).findViewById(R.id.amsc_settings_logout));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = MainActivityTest.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        MainActivityTest.touch(dialog.findViewById(R.id.logout_dialog_confirm));
        waitUntil(() -> profile.isFinishing() && system.getAccountsByType("com.obnevio.scannable").length == 0);
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        assertEquals(0, system.getAccountsByType("com.obnevio.scannable").length);
    }

    @Test
    public void aPasswordResetByTheCodeSentToTheNumberSignsInWithTheNewPasswordOnly() throws Exception {
        LandingActivityV7 activity = openSignIn();
        standin.notes.NotesService.addAccount("13900000000", "oldpass1");
        lookUp(activity, "13900000000").getView().findViewById(R.id.forgot_password_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG").getView();
        page.findViewById(R.id.email_next_button).performClick();
        waitUntil(() -> standin.scanner.ScannerService.sentCode("13900000000") != null);
        ((TextView) page.findViewById(R.id.phone_input)).setText("1234567");
        page.findViewById(R.id.phone_num_next_button).performClick();
        waitUntil(() -> activity.msDialogMessage != null);
        assertEquals(app.getString(R.string.update_mobile_vcode_invalid), activity.msDialogMessage);
        ((TextView) page.findViewById(R.id.phone_input)).setText(standin.scanner.ScannerService.sentCode("13900000000"));
        page.findViewById(R.id.phone_num_next_button).performClick();
        waitUntil(() -> page.findViewById(R.id.final_view_layout).getVisibility() == View.VISIBLE);
        ((TextView) page.findViewById(R.id.password_input)).setText("newpass1");
        ((TextView) page.findViewById(R.id.confirm_input)).setText("newpass1");
        page.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> app.getString(R.string.reset_password_succeed_without_password_prompt).equals(activity.msDialogMessage));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.msDialogMessage));
        com.evernote.client.NotesServiceSteps.signIn("13900000000", "oldpass1");
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        assertEquals("13900000000", com.evernote.client.NotesServiceSteps.signIn("13900000000", "newpass1")
                .getAccountInfo().getUsername());
    }

    @Test
    public void anAccountWithTwoFactorOnIsSignedInOnceTheCodeSentToItIsGiven() throws Exception {
        LandingActivityV7 activity = openSignIn();
        standin.notes.NotesService.addAccount("guarded", "secret1").twoFactor = true;
        LoginFragment login = (LoginFragment) lookUp(activity, "guarded");
        signIn(login, "secret2");
        waitUntil(() -> activity.msDialogMessage != null);
        assertEquals(app.getString(R.string.incorrect_password_error), activity.msDialogMessage);
        signIn(login, "secret1");
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TWO_FACTOR_FRAGMENT_TAG") != null);
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("TWO_FACTOR_FRAGMENT_TAG")).getDialog();
        ((TextView) dialog.findViewById(R.id.two_factor_code_entry)).setText("1");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.getString(R.string.two_factor_code_invalid).equals(activity.msDialogMessage));
        ((TextView) dialog.findViewById(R.id.two_factor_code_entry)).setText(standin.notes.NotesService.twoFactorCode("guarded"));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("guarded", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());
    }

    @Test
    public void anAddressAsksForAPasswordResetAndTheResetPageCloses() throws Exception {
        LandingActivityV7 activity = openSignIn();
        lookUp(activity, "tester@example.com").getView().findViewById(R.id.forgot_password_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG").getView();
        ((TextView) page.findViewById(R.id.username_input)).setText("tester@example.com");
        page.findViewById(R.id.email_next_button).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG"));
        assertNull(activity.msDialogMessage);
    }

    /** The registration page's password check shows the password's own icons: its error for "abc", its checkmark for a good one. */
    @Test
    public void theRegistrationPagesPasswordCheckShowsThePasswordsIcons() throws Exception {
        LandingActivityV7 activity = openSignIn();
        lookUp(activity, "tester").getView().findViewById(R.id.create_account_button).performClick();
        waitUntil(() -> activity.getStateFragment().getPosition() == 0);
        View page = activity.getStateFragment().getPageFragment(0).getView();
        TextView password = page.findViewById(R.id.password_edittext);
        View check = page.findViewById(R.id.password_checkbox);
        View error = page.findViewById(R.id.password_error_icon);
        View emailError = page.findViewById(R.id.email_error_icon);
        int emailErrorShown = emailError.getVisibility();

        password.setText("abc");
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, check.getVisibility());
        assertEquals(emailErrorShown, emailError.getVisibility());

        password.setText("newpass1");
        waitUntil(() -> check.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(emailErrorShown, emailError.getVisibility());
    }

    @Test
    public void aNewAddressAtContinueOpensTheRegistrationPageWithIt() throws Exception {
        LandingActivityV7 activity = openSignIn();
        lookUp(activity, "newcomer@example.com");
        waitUntil(() -> activity.getStateFragment().getPosition() == 0);
        View page = activity.getStateFragment().getPageFragment(0).getView();
        waitUntil(() -> "newcomer@example.com".contentEquals(((TextView) page.findViewById(R.id.email_edittext)).getText()));
        assertEquals("newcomer@example.com", ((TextView) page.findViewById(R.id.email_edittext)).getText().toString());
        assertTrue(page.findViewById(R.id.register_button).isShown());
    }

    @Test
    public void usersSignedInHereGetTheirNotebookBySyncAndTheirNewNoteReachesTheService() throws Exception {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // the terms, once tester is in
        for (String user : new String[] {"tester", "colleague"}) {
            LandingActivityV7 activity = openSignIn();
            signIn((LoginFragment) lookUp(activity, user), "secret");
            waitUntil(activity::isFinishing);
            Account2 account = ServiceLocator.accountManager().getActiveAccount();
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notebooks", "name = ?", new String[] {user + "'s notebook"}) > 0);
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "notebooks", "name = ?", new String[] {user + "'s notebook"}));
            quickNote(account, "Plan", "for " + user);
            waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "title = 'Plan' AND usn > 0") > 0);
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "notes", "title = 'Plan' AND usn > 0"));
        }
    }

    @Test
    public void thePasswordPagesBackArrowShowsAndReturnsToTheAccountPage() throws Exception {
        LandingActivityV7 activity = openSignIn();
        lookUp(activity, "tester");
        View back = MainActivityTest.laidOut(activity.getWindow().getDecorView()).findViewById(R.id.btn_go_back);
        assertTrue(MainActivityTest.onScreen(back));

        back.performClick();
        waitUntil(() -> activity.viewPager.getCurrentItem() == 0);
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    /** On a phone's screen the terms' box and Continue, touched where they show, take an account on to its password page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void continueTouchedOnAPhonesScreenOpensThePasswordPage() throws Exception {
        LandingActivityV7 activity = openSignIn();
        continueByTouches(activity, "tester");
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /** On a phone's screen the password page's field takes the page's width and hides the password typed in it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void thePasswordPagesFieldTakesThePagesWidthAndHidesThePasswordTyped() throws Exception {
        LandingActivityV7 activity = openSignIn();
        View page = continueByTouches(activity, "tester");
        MainActivityTest.laidOut(activity.getWindow().getDecorView());
        // the pager's scroll to the page, which a drawing of the screen moves on
        android.graphics.Rect seen = new android.graphics.Rect();
        waitUntil(() -> { activity.viewPager.computeScroll(); return page.getGlobalVisibleRect(seen) && seen.width() == page.getWidth(); });
        TextView password = page.findViewById(R.id.password);
        MainActivityTest.touch(password);
        password.setText("secret");
        MainActivityTest.laidOut(activity.getWindow().getDecorView());
        assertTrue(MainActivityTest.onScreen(password));
        assertEquals(page.getWidth(), password.getWidth());
        assertEquals(app.getString(R.string.setup_password_hint), String.valueOf(password.getHint()));
        assertEquals("\u2022".repeat(6), password.getLayout().getText().toString());
    }

    /** Types the account, then touches the terms' box and Continue where they show; gives the password page it opens. */
    public static View continueByTouches(LandingActivityV7 activity, String account) throws Exception {
        ((TextView) activity.findViewById(R.id.email)).setText(account);
        View screen = MainActivityTest.laidOut(activity.getWindow().getDecorView());
        MainActivityTest.touch(screen.findViewById(R.id.agree_legal_terms_checkbox));
        View next = screen.findViewById(R.id.continue_button);
        assertTrue(MainActivityTest.onScreen(next));
        MainActivityTest.touch(next);
        waitUntil(() -> activity.viewPager.getCurrentItem() == 1);
        return activity.getStateFragment().getPageFragment(1).getView();
    }

    /** Types the account on the first page and continues; gives the page that the account's lookup opens. */
    static Fragment lookUp(LandingActivityV7 activity, String account) throws Exception {
        ((CheckBox) activity.findViewById(R.id.agree_legal_terms_checkbox)).setChecked(true);
        ((TextView) activity.findViewById(R.id.email)).setText(account);
        activity.findViewById(R.id.continue_button).performClick();
        waitUntil(() -> activity.viewPager.getCurrentItem() == 1);
        return activity.getStateFragment().getPageFragment(activity.getStateFragment().getPosition());
    }

    public static void signIn(LoginFragment login, String password) {
        ((TextView) login.getView().findViewById(R.id.password)).setText(password);
        login.getView().findViewById(R.id.btn_login).performClick();
    }

    /** A returning user (privacy terms agreed, the app's config fetched today, so no request) opens the screen. */
    public LandingActivityV7 openSignIn() {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        LandingActivityV7.msDialogMessage = null; // an earlier test's dialog, never dismissed, left its text
        ((Evernote) app).initializeApp();
        PreferenceStore.getDefaultPreferences().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
        Intent intent = new Intent(app, LandingActivityV7.class)
                .putExtra("EXTRA_FORCE_NO_HOME", false)
                .putExtra("EXTRA_LAUNCH_FROM_SOURCE", "introduction_final_step");
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_policy_mask).getVisibility());
        return activity;
    }
}
