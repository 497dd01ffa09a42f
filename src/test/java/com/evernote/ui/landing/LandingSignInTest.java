package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.selroria.PreferenceHelper;

/**
 * The user opens the sign-in screen from the scanner's welcome page ("other sign-in"), types an
 * account address and taps continue without ticking the terms box: the screen's own check stops the
 * sign-in with its message, no dialog or request starts, and nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingSignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void continueWithoutAgreeingToTheTermsIsRefusedWithTheAppsMessage() {
        // A returning user: the privacy terms were agreed to and the app's config was fetched
        // today, so starting the screen sends no request.
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        PreferenceStore.getDefaultPreferences().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
        Intent intent = new Intent(app, LandingActivityV7.class)
                .putExtra("EXTRA_FORCE_NO_HOME", false)
                .putExtra("EXTRA_LAUNCH_FROM_SOURCE", "introduction_final_step");
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_policy_mask).getVisibility());

        ((TextView) activity.findViewById(R.id.email)).setText("someone@example.com");
        activity.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.must_agree_to_the_terms), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());
    }
}
