package com.evernote.ui.securitypreference;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.SyncPreferenceFragment;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.landing.LandingSignInTest;
import com.evernote.ui.landing.LoginFragment;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.obnevio.main.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings pages as the settings list opens them: the pin lock and a notes-app setting. */
@RunWith(start.HostRunner.class)
public class SettingsScreensTest {

    @Test
    public void aPinIsSetThenTheAppLocksAndOnlyTheRightPinOpensIt() throws Exception {
        signIn();
        ActivityController<EvernotePreferenceActivity> settings = open(SecurityPreferenceFragment.class);
        click(settings.get(), "DISABLE_PIN");
        ActivityController<PinLockActivity> setup = pad(settings.get());
        type(setup.get(), "1234");
        type(setup.get(), "1234");
        assertTrue(setup.get().isFinishing());
        assertTrue(PinLockHelper.isPinSet(RuntimeEnvironment.getApplication()));
        setup.pause().stop().destroy();

        // The app goes to the background: within the timeout (PIN_TIMEOUT, a minute by default) it opens
        // again without the PIN; past it, its next screen asks for the PIN.
        settings.pause().stop();
        ActivityController<EvernotePreferenceActivity> soon = open(SyncPreferenceFragment.class);
        assertNull(shadowOf(soon.get()).getNextStartedActivity());
        soon.pause().stop();
        PreferenceStore.writeLongToFile("pin_timeout_settings", PinLockHelper.TIME_WHEN_BACKGROUNDED,
                System.currentTimeMillis() - 60_001);
        PinLockActivity lock = pad(open(SyncPreferenceFragment.class).get()).get();
        type(lock, "9999");
        assertFalse(lock.isFinishing());
        TextView title = lock.findViewById(R.id.pin_lock_inner_root).findViewById(R.id.header_textview);
        assertEquals(lock.getString(R.string.incorrect_pincode), title.getText().toString());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    /** A password reset asked for on the lock screen leaves the app locked and the PIN set. */
    @Test
    public void aPasswordResetResultLeavesTheAppLocked() throws Exception {
        signIn();
        ActivityController<EvernotePreferenceActivity> settings = open(SecurityPreferenceFragment.class);
        click(settings.get(), "DISABLE_PIN");
        ActivityController<PinLockActivity> setup = pad(settings.get());
        type(setup.get(), "1234");
        type(setup.get(), "1234");
        setup.pause().stop().destroy();
        settings.pause().stop();
        PreferenceStore.writeLongToFile("pin_timeout_settings", PinLockHelper.TIME_WHEN_BACKGROUNDED,
                System.currentTimeMillis() - 60_001);
        PinLockActivity lock = pad(open(SyncPreferenceFragment.class).get()).get();

        lock.sendBroadcast(new Intent("com.obnevio.scannable.action.RESET_PASSWORD_RESULT")
                .setPackage(lock.getPackageName()).putExtra("status", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(lock.isFinishing());
        assertTrue(PinLockHelper.isPinSet(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aSyncSettingChangedIsKeptAndShownAgain() {
        signIn();
        ActivityController<EvernotePreferenceActivity> settings = open(SyncPreferenceFragment.class);
        click(settings.get(), "wifi_sync_only");
        assertTrue(PreferenceStore.getPreferences(settings.get()).getBoolean("wifi_sync_only", false));
        settings.pause().stop().destroy();

        EvernotePreferenceActivity again = open(SyncPreferenceFragment.class).get();
        assertTrue(((TwoStatePreference) fragment(again).findPreference("wifi_sync_only")).isChecked());
    }

    /** Right after a sign-in on the sign-in screens, Sync in the background reads on, turns off and on again by touch, and stays. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void afterASignInBackgroundSyncIsOnAndTurnsOffAndOnAgainByTouch() throws Exception {
        LandingActivityV7 landing = new LandingSignInTest().openSignIn();
        LandingSignInTest.continueByTouches(landing, "tester");
        LandingSignInTest.signIn((LoginFragment) landing.getStateFragment().getPageFragment(1), "secret");
        waitUntil(landing::isFinishing);
        EvernotePreferenceActivity settings = open(SyncPreferenceFragment.class).get();
        assertTrue(box(settings).isChecked());
        for (boolean on : new boolean[] {false, true}) {
            MainActivityTest.touch(row(settings, "auto_sync"));
            waitUntil(() -> box(settings).isChecked() == on);
            assertEquals(on, box(settings).isChecked());
        }
        EvernotePreferenceActivity again = open(SyncPreferenceFragment.class).get();
        assertTrue(box(again).isChecked());
    }

    /** The shown box of the page's Sync in the background. */
    static CheckBox box(Activity activity) {
        return row(activity, "auto_sync").findViewById(android.R.id.checkbox);
    }

    /** The page's row of the preference with the key, as laid out in the window. */
    static View row(Activity activity, String key) {
        PreferenceFragment page = fragment(activity);
        ListView list = page.getView().findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) == page.findPreference(key)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(key + " is not shown");
    }

    public static ActivityController<EvernotePreferenceActivity> open(Class<?> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(":android:show_fragment", page.getName());
        return Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup();
    }

    static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().getFragments().stream()
                .filter(PreferenceFragment.class::isInstance).findFirst().get();
    }

    /** Taps the page's row of the preference with the key. */
    public static void click(Activity activity, String key) {
        PreferenceFragment page = fragment(activity);
        Preference preference = page.findPreference(key);
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    static ActivityController<PinLockActivity> pad(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PinLockActivity.class, intent).setup();
    }

    static void type(Activity pad, String pin) {
        int[] keys = {R.id.numpad_btn_0, R.id.numpad_btn_1, R.id.numpad_btn_2, R.id.numpad_btn_3, R.id.numpad_btn_4,
                R.id.numpad_btn_5, R.id.numpad_btn_6, R.id.numpad_btn_7, R.id.numpad_btn_8, R.id.numpad_btn_9};
        for (char digit : pin.toCharArray()) {
            // The activity's focus is its window's, as on Android (Robolectric keeps its own).
            shadowOf(pad).setCurrentFocus(pad.getWindow().getCurrentFocus());
            pad.findViewById(keys[digit - '0']).performClick();
        }
    }
}
