package com.obnevio.scannable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.multishotcamera.R;
import com.obnevio.scannable.indicator.MagicIndicatorPlanBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.shadows.ShadowDialog;

/** A new user's first screen asks for privacy consent; agreeing opens the one-time intro. */
@RunWith(HostRunner.class)
public class MagicHomeActivityTest {

    @Test
    public void newUserAgreesToThePrivacyTermsAndGetsTheIntro() {
        MagicHomeActivity activity = Robolectric.buildActivity(MagicHomeActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The consent dialog is up, and the mask keeps the screen behind it from being used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacy_policy_mask).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.privacy_dialog_content)).getText().toString()
                .contains("Service Terms and Privacy Terms"));
        TextView agree = dialog.findViewById(R.id.privacy_dialog_agree);
        assertEquals("Agree", agree.getText().toString());
        assertEquals("Refuse", ((TextView) dialog.findViewById(R.id.privacy_dialog_refuse)).getText().toString());

        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagicIndicatorPlanBActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
