package com.evernote.ui.tiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account2.ServiceLevel;

/** A basic user's plans: Upgrade on Plus shows the plan's prices from the catalog; Next goes to the web checkout, unpaid. */
@RunWith(start.HostRunner.class)
public class TierCarouselTest {

    @Test
    public void plusShowsItsPricesAndGoesToCheckoutUnpaid() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Intent intent = NewTierCarouselActivity.newIntent(account, RuntimeEnvironment.getApplication(), true, ServiceLevel.PLUS, "test");
        NewTierCarouselActivity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().get();
        ViewGroup[] buttons = new ViewGroup[1];
        DrawerNoteListActivityTest.waitUntil(() -> (buttons[0] = activity.getSupportFragmentManager().getFragments().get(1)
                .requireView().findViewById(R.id.purchase_container)).getChildCount() > 0);

        buttons[0].getChildAt(0).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(DrawerNoteListActivityTest.shows(picker.getWindow().getDecorView(), "\u00a58.17/month"));
        assertTrue(DrawerNoteListActivityTest.shows(picker.getWindow().getDecorView(), "\u00a56.75/month"));

        picker.findViewById(R.id.next_button).performClick();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getData().toString().endsWith("/Checkout.action?itemCode=plus-1year&offer=test"));
        assertEquals(ServiceLevel.BASIC, account.getAccountInfo().getServiceLevel());
    }
}
