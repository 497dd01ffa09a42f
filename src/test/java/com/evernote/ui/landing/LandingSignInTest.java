package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.selroria.PreferenceHelper;

/**
 * The user opens the sign-in screen from the scanner's welcome page ("other sign-in"), types an
 * account address and taps continue without ticking the terms box: the screen's own check stops the
 * sign-in with its message, no error or request follows, and nobody is signed in. With the terms ticked but no network,
 * the sign-in error dialog says so before any request.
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
        assertEquals(app.getString(2131888523), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
    }

    /** A returning user (privacy terms agreed, the app's config fetched today, so no request) opens the screen. */
    private LandingActivityV7 openSignIn() {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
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
