package com.evernote.ui.tiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import account2.ServiceLevel;

/** A basic user's Upgrade on Plus opens the cashier with the plan's prices; paying with Alipay is answered unpaid. */
@RunWith(start.HostRunner.class)
public class TierCarouselTest {

    @Test
    public void plusUpgradeShowsPricesAndIsAnsweredUnpaid() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Intent intent = NewTierCarouselActivity.newIntent(account, RuntimeEnvironment.getApplication(), true, ServiceLevel.PLUS, "test");
        NewTierCarouselActivity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().get();
        ViewGroup[] buttons = new ViewGroup[1];
        DrawerNoteListActivityTest.waitUntil(() -> (buttons[0] = activity.getSupportFragmentManager().getFragments().get(1)
                .requireView().findViewById(R.id.purchase_container)).getChildCount() > 0);

        buttons[0].getChildAt(0).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), cashier.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, cashier).setup().get();
        View root = payment.getWindow().getDecorView();
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(root, "\u00a56.75 per month"));
        assertTrue(DrawerNoteListActivityTest.shows(root, "\u00a58.17 per month"));

        payment.findViewById(R.id.radio_button_alipay).performClick();
        payment.findViewById(R.id.submit).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(payment.getString(R.string.pay_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(ServiceLevel.BASIC, account.getAccountInfo().getServiceLevel());
    }
}
